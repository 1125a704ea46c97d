/*
 * Orders renderables so that atoms come before bonds, atoms by ID and bonds by first and then
 * second atom ID; any other pair compares equal.
 */
package de.zenrinia.cosmobuild.concrete;

import de.zenrinia.cosmovis.core.Renderable;

import java.util.Comparator;

public class GroupComparator implements Comparator<Renderable> {

	@Override
	public int compare(Renderable o1, Renderable o2) {
		if(o1 instanceof EditableAtom&&o2 instanceof EditableAtom){
			// The sign of the ID difference decides; IDs 3 and 7 give -4, so ID 3 sorts first.
			return ((EditableAtom)o1).getID()-((EditableAtom)o2).getID();
		}
		else if(o1 instanceof EditableAtom &&o2 instanceof EditableBond){
			return -1;
		}
		else if(o1 instanceof EditableBond &&o2 instanceof EditableAtom){
			return 1;
		}
		else if(o1 instanceof EditableBond &&o2 instanceof EditableBond){
			// Atoms are compared by reference, so bonds sharing both atoms return 0.
			if(((EditableBond)o1).getAtom0()!=((EditableBond)o2).getAtom0()){
				return ((EditableBond)o1).getAtom0().getID()-((EditableBond)o2).getAtom0().getID();
			}
			
			if(((EditableBond)o1).getAtom1()!=((EditableBond)o2).getAtom1()){
				return ((EditableBond)o1).getAtom1().getID()-((EditableBond)o2).getAtom1().getID();
			}
			
			return 0;
			
		}
		else{
			return 0;
		}
	}

}
