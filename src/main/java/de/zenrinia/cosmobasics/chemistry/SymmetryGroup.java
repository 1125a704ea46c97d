/*
 * Holds a point group's name, two flags and a list of Irrep objects, and filters that list by each
 * irrep's UV and CD flags. The name is also the toString text. The filter methods build a new list
 * on every call, while getIrrepList and setIrrepList hand over the stored list itself, so changes
 * through it change the group.
 */
package de.zenrinia.cosmobasics.chemistry;

import java.util.ArrayList;

public class SymmetryGroup {

    private String name = "";
    private boolean abelsch = false;
    private boolean imaginaere = false;
    /**
     * Starts empty, so the filter methods work on a group whose list was never set.
     */
    private ArrayList<Irrep> irrepList = new ArrayList<Irrep>();

    public SymmetryGroup(){

    }

    public SymmetryGroup(String name, boolean abelsch, boolean imaginaere){
        this.name = name;
        this.abelsch = abelsch;
        this.imaginaere = imaginaere;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString(){
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAbelsch() {
        return abelsch;
    }

    public void setAbelsch(boolean abelsch) {
        this.abelsch = abelsch;
    }

    public boolean isImaginaere() {
        return imaginaere;
    }

    public void setImaginaere(boolean imaginaere) {
        this.imaginaere = imaginaere;
    }

    public ArrayList<Irrep> getIrrepList() {
        return irrepList;
    }

    /**
     * This method lists only UV irreps
     * @return
     */
    public ArrayList<Irrep> getIrrepListForUV() {
        // Keeps the stored order; an irrep with both flags appears in both filtered lists.
        ArrayList<Irrep> uvIrrepList = new ArrayList<Irrep>();

        for( Irrep irrep : this.irrepList){
            if( irrep.isUv()){
                uvIrrepList.add(irrep);
            }
        }
        return uvIrrepList;
    }

    /**
     * This method lists only Circular Dichroism irreps
     * @return
     */
    public ArrayList<Irrep> getIrrepListForCD() {
        ArrayList<Irrep> cdIrrepList = new ArrayList<Irrep>();

        for( Irrep irrep : this.irrepList){
            if( irrep.isCd()){
                cdIrrepList.add(irrep);
            }
        }
        return cdIrrepList;
    }

    /**
     * Stores the given list as it is; a null list makes both filter methods throw.
     */
    public void setIrrepList(ArrayList<Irrep> irrepList) {
        this.irrepList = irrepList;
    }
}
