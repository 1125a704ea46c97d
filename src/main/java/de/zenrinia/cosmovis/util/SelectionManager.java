package de.zenrinia.cosmovis.util;

import de.zenrinia.cosmobasics.chemistry.BasicAtom;

import java.util.ArrayList;
import java.util.HashSet;

public class SelectionManager
{
    
  private HashSet<Selectable> m_selectables;
    
  private Selectable m_lastSelected;
  
  
  public SelectionManager(HashSet<Selectable> selectables)
  {
      // A null set is replaced by an empty one. A given set is stored as is, not copied, so the
      // caller and this manager share it.
      this.m_selectables = selectables != null ? selectables : new HashSet<Selectable>();
  }
  
  public SelectionManager()
  {
      this(null);
  }
  
  public boolean addSelectable(Selectable selectable)
  {
      return this.m_selectables.add(selectable);
  }
    
  public boolean removeSelectable(Selectable selectable)
  {
    // Removing neither deselects the object nor resets the last selected, so getLastSelected can
    // still return it afterwards.
    return m_selectables.remove(selectable);
  }
    
  public void clearSelectables()
  {
    this.m_selectables.clear();
  }
    
  public Selectable[] getSelectables()
  {
      return m_selectables.toArray(new Selectable[m_selectables.size()]);
  }
  
  public boolean hasSelectable(Selectable s)
  {
      return m_selectables.contains(s);
  }
    
  
  public boolean setSelected(Selectable selectable)
  {
      // The old selection is cleared before the checks. A null or unregistered argument therefore
      // still leaves nothing selected and the last selected null.
      clearSelected();
      if (this.m_selectables.contains(selectable) && selectable != null)
      {
          selectable.setSelected(true);
          this.m_lastSelected = selectable;
          return true;
      }
      return false;
  }

  public boolean setSelected(Selectable [] selectables)
  {
      boolean fResult = false;
      clearSelected();
      
      // A null array throws here after the selection has already been cleared. Unregistered
      // entries are skipped. The result is true if at least one entry was selected, and the last
      // registered entry becomes the last selected.
      for (int i=0; i<selectables.length; i++)
      {
          if (addSelected(selectables[i]))
          {
              fResult = true;
          }
      }

      return fResult;
  }
  
  /**Set selected property of a object. Automatically sets the last selected object if 
   * the argument fSelected was true.
   * If the selectable was not found in the selectables array, this function has no effect.
   */
  public boolean setSelected(Selectable selectable, boolean fSelected)
  {
      if (this.m_selectables.contains(selectable) && selectable != null)
      {
          selectable.setSelected(fSelected);
          // Deselecting leaves the last selected unchanged, even when it is this object.
          if (fSelected)
          {
              this.m_lastSelected = selectable;
          }
          return true;
      }
      return false;
  }
    
  
  /**Sets the specified selectable selected, and does not deselect others.<br>
   * If the selectable was not found in the selectables array, this function has no effect.
   */
  public boolean addSelected(Selectable selectable)
  {
      if (!this.m_selectables.contains(selectable))
      {
          return false;
      }
    selectable.setSelected(true);
    this.m_lastSelected = selectable;
    return true;
  }
  
  /**Toggles selected property of a specified selectable.
   * Automatically sets the last selected object if 
   * the selectable becomes selected.
   */
  public boolean toggleSelected(Selectable selectable)
  {
      if (!this.m_selectables.contains(selectable))
      {
          return false;
      }
    selectable.setSelected(!selectable.isSelected());
    if (selectable.isSelected())
    {
        this.m_lastSelected = selectable;
    }
    return true;
  }
  
  /**Deselects all selected selectables and sets the last
   * selected null.
   */
  public void clearSelected()
  {
      for (Selectable s : this.m_selectables)
      {
          s.setSelected(false);
      }
      this.m_lastSelected = null;
  }
    
  /**Returns all selected selectables.
   * 
   * @return All selected selectables. Returns empty array if none is selected.
   */
  public Selectable [] getSelected()
  {
      ArrayList<Selectable> selected = new ArrayList<Selectable>();
      for (Selectable s : this.m_selectables)
      {
          if (s.isSelected())
          {
              selected.add(s);
          }
      }
      return selected.toArray(new Selectable[selected.size()]);
  }
  
  @SuppressWarnings("unchecked")
  public Selectable [] getSelected(Class objectClass)
  {
      ArrayList<Selectable> selected = new ArrayList<Selectable>();
      for (Selectable s : this.m_selectables)
      {
          // isAssignableFrom also matches subclasses and implementers of objectClass.
          if (s.isSelected() && objectClass.isAssignableFrom(s.getClass()))
          {
              selected.add(s);
          }
      }
      return selected.toArray(new Selectable[selected.size()]);
  }
    
  /**Inverts the current selection.<br>
   * If only atoms (BasicAtom) are selected, only atoms are toggled.
   */
  public void invertSelection()
  {
      // onlyAtoms stays true when nothing is selected, so inverting an empty selection selects
      // only the BasicAtom entries.
      boolean onlyAtoms = true;
      for (Selectable s : this.m_selectables)
      {
          if (s.isSelected() && !(s instanceof BasicAtom))
          {
              onlyAtoms = false;
          }
      }
    for (Selectable s : this.m_selectables)
    {
        if (onlyAtoms && !(s instanceof BasicAtom))
        { 
            continue;
        }
        // The last selected becomes whichever newly selected object comes last in HashSet
        // iteration order, and that order is unspecified.
        this.toggleSelected(s);
    }
  }

  /**Selects all.
   */
  public void selectAll()
  {
      for (Selectable s : this.m_selectables)
      {
          s.setSelected(true);
          // As in invertSelection, the last selected is the final element of an unspecified
          // iteration order.
          this.m_lastSelected = s;
      }
  }

  public Selectable getLastSelected()
  {
      return this.m_lastSelected;
  }
    
    
  public int getNumberOfSelected()
  {
      int i = 0;
      for (Selectable s : this.m_selectables)
      {
          if (s.isSelected())
          {
              i += 1;
          }
      }
      return i;
  }
  
  public int getNumberOfNotSelected()
  {
      int i = 0;
      for (Selectable s : this.m_selectables)
      {
          if (!s.isSelected())
          {
              i += 1;
          }
      }
      return i;
  }
  
  public int getNumberOfSelected(Class objectClass)
  {
      int i = 0;
      for (Selectable s : this.m_selectables)
      {
          if (s.isSelected() && objectClass.isAssignableFrom(s.getClass()))
          {
              i += 1;
          }
      }
      return i;
  }

  public int getNumberOfNotSelected(Class objectClass)
  {
      int i = 0;
      for (Selectable s : this.m_selectables)
      {
          if (!s.isSelected() && objectClass.isAssignableFrom(s.getClass()))
          {
              i += 1;
          }
      }
      return i;
  }
}
