package de.zenrinia.cosmobasics.util.runExternal.event;

/**
 * An Interface for listener which are interisted in the list of machines.
 */
public interface MachineListListener {

  /** Method invoks, when a machine list is changed
   * @param evt the change of the list
   */
  public void machineListChanged(MachineListEvent evt);
}
