/*
 * Parses the lattice vectors of each optimization cycle from gradlatt text given to the
 * constructor: readContent finds each line containing "cycle" and reads up to three following
 * lines as the a, b and c vectors, scaled by CbPhysicalConstants.BOHR.
 */
package de.zenrinia.tmolex.ORio;

import java.util.ArrayList;
import de.zenrinia.cosmobasics.constants.CbPhysicalConstants;

public class CellOptimizationReader {

   private String gradlattContent;
   private ArrayList<float[][]> allCellCoords;

   public CellOptimizationReader(String gradlattContent ) {
       this.gradlattContent=gradlattContent;
   }


   /**
    * Returns one float[3][3] per cycle with rows a, b and c; dimension 1, 2 or 3 selects how many
    * vector lines are read, and 0 or less gives an empty list. The text is split at the platform
    * line separator, so it has to use that separator.
    */
   public ArrayList<float[][]> readContent(int dimension) {
      String[] lines=gradlattContent.split(System.getProperty("line.separator"));
      ArrayList<float[]> pointsA=new ArrayList<float[]>();
      ArrayList<float[]> pointsB=new ArrayList<float[]>();
      ArrayList<float[]> pointsC=new ArrayList<float[]>();
      for (int i=0;i<lines.length;i++) {
         if (lines[i].indexOf("cycle")!=-1) {
            if (dimension>0 && i+1<lines.length) {
               float[] aPoint=new float[3];
               String[] aLine=lines[i+1].trim().split(" +");
               // Fortran "D" exponents become "E" before parsing: "0.5D+01" reads as 5.0 and is
               // stored as 5.0 times BOHR. A missing second or third value stays 0.
               aPoint[0]=(float)(Float.parseFloat(aLine[0].replace('D','E'))*CbPhysicalConstants.BOHR);
               if (aLine.length>1) {
                  aPoint[1]=(float)(Float.parseFloat(aLine[1].replace('D','E'))*CbPhysicalConstants.BOHR);
                  if (aLine.length>2) {
                     aPoint[2]=(float)(Float.parseFloat(aLine[2].replace('D','E'))*CbPhysicalConstants.BOHR);
                  }
               }
               pointsA.add(aPoint);
            }
            // Each vector is read only when its line exists, so a cycle at the end of the text may
            // lack b or c.
            if (dimension>1 && i+2<lines.length ) {
               float[] aPoint=new float[3];
               String[] aLine=lines[i+2].trim().split(" +");
               aPoint[0]=(float)(Float.parseFloat(aLine[0].replace('D','E'))*CbPhysicalConstants.BOHR);
               if (aLine.length>1) {
                  aPoint[1]=(float)(Float.parseFloat(aLine[1].replace('D','E'))*CbPhysicalConstants.BOHR);
                  if (aLine.length>2) {
                     aPoint[2]=(float)(Float.parseFloat(aLine[2].replace('D','E'))*CbPhysicalConstants.BOHR);
                  }
               }
               pointsB.add(aPoint);
            }
            if (dimension>2 && i+3<lines.length) {
               float[] aPoint=new float[3];
               String[] aLine=lines[i+3].trim().split(" +");
               aPoint[0]=(float)(Float.parseFloat(aLine[0].replace('D','E'))*CbPhysicalConstants.BOHR);
               if (aLine.length>1) {
                  aPoint[1]=(float)(Float.parseFloat(aLine[1].replace('D','E'))*CbPhysicalConstants.BOHR);
                  if (aLine.length>2) {
                     aPoint[2]=(float)(Float.parseFloat(aLine[2].replace('D','E'))*CbPhysicalConstants.BOHR);
                  }
               }
               pointsC.add(aPoint);
            }
         }
      }
      float[][] pointsForCycle=new float[3][3];
      ArrayList<float[][]> allPointsForAllCycles=new ArrayList<float[][]>();
      // Cycles are counted by the a vectors; a missing b or c row keeps its zero-filled array.
      for (int i=0;i<pointsA.size();i++) {
         pointsForCycle=new float[3][3];
         pointsForCycle[0]=pointsA.get(i);
         if (pointsB.size()>i) {
            pointsForCycle[1]=pointsB.get(i);
         }
         if (pointsC.size()>i) {
            pointsForCycle[2]=pointsC.get(i);
         }
         allPointsForAllCycles.add(pointsForCycle);
      }
      return allPointsForAllCycles;
   }
}
