/*
 * Routes application-wide internal events through one shared dispatcher instance obtained from
 * getInternalEventDispatcher. Listeners subscribe per integer event type, and fireEvent calls
 * internalEvent on each subscription whose type matches, in subscription order, skipping listeners
 * that are in the muted set. Muting is kept apart from subscriptions, so mute and unmute switch
 * delivery on and off without changing what a listener is subscribed to. getTypeAsString turns a
 * type constant into a readable name.
 */
package de.zenrinia.cosmobuild.gui.event;

import java.util.ArrayList;
import java.util.HashSet;

public class InternalEventDispatcher
{

  // Constants for the internal event types.
  public static final int EVENT_WORKING_PANEL_CHANGED = 0;

  public static final int EVENT_SELECTION_CHANGED = 1;

  public static final int EVENT_OBJECTS_CHANGED = 2;

  public static final int EVENT_ANIMATION_FRAME_CHANGED = 3;

  public static final int EVENT_SETTINGS_CHANGED = 4;

  public static final int EVENT_UNDO_CHANGED = 5;

  public static final int EVENT_ATOM_CHOSEN = 6;

  public static final int EVENT_WORKING_PANEL_CLOSED = 7;

  public static final int EVENT_GROUP_CHANGED_START = 8;

  public static final int EVENT_GROUP_CHANGED_END = 9;

  public static final int EVENT_INTERNAL_SELECTION_CHANGED = 10;

  public static final int EVENT_LAST_WORKING_PANEL_CLOSED = 11;

  public static final int EVENT_PERIODIC_BOUNDARY_CHANGED_BUILDER = 12;

  public static final int EVENT_PERIODIC_BOUNDARY_CHANGED_DFT = 13;

  public static final int EVENT_PERIODIC_SELECTED = 15;

  public static final int EVENT_PERIODIC_MOLECULE_SHOW = 16;

  public static final int EVENT_COMMIT_AND_EXIT = 17;

  public static final int EVENT_WRITING_OF_FRAMES_DONE = 18;

  public static final int EVENT_ROTATABLE_BONDS_CHANGED = 19;

  public static final int EVENT_GENERATE_CONFORMERS = 20;

  /**
   * Created lazily on the first call to getInternalEventDispatcher; the private constructor leaves
   * that method as the only way to get an instance.
   */
  private static InternalEventDispatcher m_internalEventDispatcher = null;

  /**
   * Insertion order is kept, and fireEvent notifies listeners in this order.
   */
  private ArrayList<Subscription> m_subscriptions = new ArrayList<Subscription>();

  /**
   * A muted listener gets no event of any type but keeps all its subscriptions.
   */
  private HashSet<InternalEventListener> m_muted = new HashSet<InternalEventListener>();

  public static InternalEventDispatcher getInternalEventDispatcher()
  {
    if (m_internalEventDispatcher == null)
      m_internalEventDispatcher = new InternalEventDispatcher();
    return m_internalEventDispatcher;
  }

  private class Subscription
  {

    public InternalEventListener m_listener;

    public int m_iType;

    public Subscription(InternalEventListener listener, int iType)
    {
      m_listener = listener;
      m_iType = iType;
    }

    // Same listener instance and same event type count as one subscription.
    @Override
    public boolean equals(Object o)
    {
      if (!(o instanceof Subscription))
        return false;
      Subscription other = (Subscription) o;
      // Listeners are compared by identity, not by their own equals method.
      return other.m_listener == m_listener && other.m_iType == m_iType;
    }

    @Override
    public int hashCode()
    {
      // Uses the identity hash so that it agrees with the identity comparison in equals.
      return System.identityHashCode(m_listener) * 31 + m_iType;
    }
  }

  private InternalEventDispatcher()
  {
  }

  public void subscribe(InternalEventListener listener, int iType)
  {
    // contains relies on Subscription.equals, so subscribing the same listener twice for one type
    // is ignored.
    if (!m_subscriptions.contains(new Subscription(listener, iType)))
    {
      m_subscriptions.add(new Subscription(listener, iType));
    }
  }

  public void unsubscribe(InternalEventListener listener, int iType)
  {
    for (int i = 0; i < m_subscriptions.size(); i++)
    {
      if (m_subscriptions.get(i).m_listener == listener
          && m_subscriptions.get(i).m_iType == iType)
      {
        // The decrement makes up for the elements shifting left after removal, so the element
        // moved into slot i is checked on the next pass.
        m_subscriptions.remove(i--);
      }
    }
  }

  public void mute(InternalEventListener listener)
  {
    m_muted.add(listener);
  }

  public void unmute(InternalEventListener listener)
  {
    m_muted.remove(listener);
  }

  public void fireEvent(Object source, int iType)
  {
    // The size is read again on every pass, so a subscription added by a listener during dispatch
    // is reached in the same call.
    for (int i = 0; i < m_subscriptions.size(); i++)
    {
      if (m_subscriptions.get(i).m_iType == iType
          && !m_muted.contains(m_subscriptions.get(i).m_listener))
      {
        m_subscriptions.get(i).m_listener.internalEvent(source, iType);
      }
    }
  }

  /**
   * Returns the constant's name padded with spaces, e.g. 3 gives " EVENT_ANIMATION_FRAME_CHANGED
   * ". Types without a case, such as 8, 17 or 20, fall to default and give an empty string.
   */
  public static String getTypeAsString(int iType)
  {
    String ret = "";

    switch (iType)
    {
      case EVENT_WORKING_PANEL_CHANGED:
        ret = " EVENT_WORKING_PANEL_CHANGED ";
        break;

      case EVENT_SELECTION_CHANGED:
        ret = " EVENT_SELECTION_CHANGED ";
        break;

      case EVENT_OBJECTS_CHANGED:
        ret = " EVENT_OBJECTS_CHANGED ";
        break;

      case EVENT_ANIMATION_FRAME_CHANGED:
        ret = " EVENT_ANIMATION_FRAME_CHANGED ";
        break;

      case EVENT_SETTINGS_CHANGED:
        ret = " EVENT_SETTINGS_CHANGED ";
        break;

      case EVENT_UNDO_CHANGED:
        ret = " EVENT_UNDO_CHANGED ";
        break;

      case EVENT_ATOM_CHOSEN:
        ret = " EVENT_ATOM_CHOSEN ";
        break;

      case EVENT_WORKING_PANEL_CLOSED:
        ret = " EVENT_WORKING_PANEL_CLOSED ";
        break;

      case EVENT_LAST_WORKING_PANEL_CLOSED:
        ret = " EVENT_LAST_WORKING_PANEL_CLOSED ";
        break;

      case EVENT_PERIODIC_BOUNDARY_CHANGED_BUILDER:
        ret = " EVENT_PERIODIC_BOUNDARY_CHANGED_BUILDER ";
        break;

      case EVENT_PERIODIC_BOUNDARY_CHANGED_DFT:
        ret = " EVENT_PERIODIC_BOUNDARY_CHANGED_DFT ";
        break;

      case EVENT_PERIODIC_SELECTED:
        ret = " EVENT_PERIODIC_SELECTED ";
        break;

      case EVENT_PERIODIC_MOLECULE_SHOW:
        ret = " EVENT_PERIODIC_MOLECULE_SHOW ";
        break;

      case EVENT_WRITING_OF_FRAMES_DONE:
        ret = " EVENT_WRITING_OF_FRAMES_DONE ";
        break;

      default:
        break;
    }
    return ret;
  }
}
