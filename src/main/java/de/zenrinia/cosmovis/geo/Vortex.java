/*
 * Traces a sampled 3D vector field into colored line segments. Grid cells whose magnitude
 * (component 3) lies in the given range become seeds. A random seed is followed step by step along
 * its direction, scaled to the grid spacing, adding one two-vertex segment per step. A trace ends
 * when it leaves the box, uses up its budgets, or reaches an out-of-range cell, where four
 * segments form an arrowhead. The buffers are then trimmed and passed to setGeo.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;

import de.zenrinia.cosmovis.util.Function1to4;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Vortex extends LineGroup
{
	public Vortex(Function1to4 colorfunction, float[][][][] aflField, float flMagnitudeMin, float flMagnitudeMax, int iResX, int iResY, int iResZ, int iSegments, int iSegmentsPerLine, float flMinX, float flMinY, float flMinZ, float flMaxX, float flMaxY, float flMaxZ)
	{
		super(null);
		
		// Worst-case size: iSegments segments, each of two xyz vertices and two RGBA colors.
		FloatBuffer vertices=Buffers.newDirectFloatBuffer(iSegments*2*3);
		FloatBuffer colors=Buffers.newDirectFloatBuffer(iSegments*2*4);
		
		float flRangeX=flMaxX-flMinX;
		float flRangeY=flMaxY-flMinY;
		float flRangeZ=flMaxZ-flMinZ;
		// Index 0 maps to the minimum and index res-1 to the maximum, e.g. min 0, max 10, res 11
		// gives a step of 1.
		float flStepX=flRangeX/(float)(iResX-1);
		float flStepY=flRangeY/(float)(iResY-1);
		float flStepZ=flRangeZ/(float)(iResZ-1);	
		float flMagnitudeRange=flMagnitudeMax-flMagnitudeMin;
		
		float[] aflPoint=new float[3];
		float[] aflColor=new float[4];
		float[] aflPoint2=new float[3];
		float[] aflColor2=new float[4];
		
		float[] aflVector=new float[3];
		
		int x, y, z;
		
		ArrayList<Integer> startX=new ArrayList<Integer>();
		ArrayList<Integer> startY=new ArrayList<Integer>();
		ArrayList<Integer> startZ=new ArrayList<Integer>();
		
		for (x=0; x<iResX; x++)
		{
			for (int y2=0; y2<iResY; y2++)
			{
				for (int z2=0; z2<iResZ; z2++)
				{
					if (aflField[x][y2][z2][3]>=flMagnitudeMin && aflField[x][y2][z2][3]<=flMagnitudeMax)
					{
						startX.add(x);
						startY.add(y2);
						startZ.add(z2);
					}
				}
			}
		}
		
		// Create root points
		if (startX.size()==0)
		{
			// With no seeds, setGeo is never called.
			return;
		}
		
		int iStart;
		
		int iSegmentsLeft=iSegments;
		
		while (iSegmentsLeft>0 && startX.size()>0)
		{
			// Removing the entry from all three parallel lists keeps them aligned, so each cell
			// seeds at most one line.
			iStart=(int)(Math.random() * startX.size());
			
			x=(int)startX.remove(iStart);
			y=(int)startY.remove(iStart);
			z=(int)startZ.remove(iStart);
				
			aflPoint[0]=x*flStepX+flMinX;
			aflPoint[1]=y*flStepY+flMinY;
			aflPoint[2]=z*flStepZ+flMinZ;
			
			aflVector[0]=aflField[x][y][z][0]/aflField[x][y][z][3];
			aflVector[1]=aflField[x][y][z][1]/aflField[x][y][z][3];
			aflVector[2]=aflField[x][y][z][2]/aflField[x][y][z][3];
			
			try
			{
				// Normalised magnitude, e.g. min 2, max 6, value 3 gives 0.25; if the color
				// function throws, the line starts opaque black.
				aflColor=colorfunction.function((aflField[x][y][z][3]-flMagnitudeMin)/flMagnitudeRange);
			}
			catch (Exception e)
			{
				aflColor=new float[] {0f, 0f, 0f, 1f};
			}
			
			for (int i=0; i<iSegmentsPerLine; i++)
			{
				if (iSegmentsLeft<=0)
				{
					break;
				}
				
				if (aflPoint[0]>flMaxX || aflPoint[0]<flMinX || aflPoint[1]>flMaxY || aflPoint[1]<flMinY || aflPoint[2]>flMaxZ || aflPoint[2]<flMinZ)
				{
					break;
				}
				
				// Start vertex of this step's segment; its end vertex is written at the bottom of
				// the loop, so the breaks above leave only whole segments.
				vertices.put(aflPoint);
				colors.put(aflColor);
				
				aflPoint[0]+=aflVector[0]*flStepX;
				aflPoint[1]+=aflVector[1]*flStepY;
				aflPoint[2]+=aflVector[2]*flStepZ;
				
				// Maps the point back to a cell, clamped to the grid, e.g. min 0, max 9, res 10
				// and x 4.5 give cell 5.
				x=(int)Math.max(0, Math.min(iResX-1, ((aflPoint[0]-flMinX)/flRangeX)*iResX));
				y=(int)Math.max(0, Math.min(iResY-1, ((aflPoint[1]-flMinY)/flRangeY)*iResY));
				z=(int)Math.max(0, Math.min(iResZ-1, ((aflPoint[2]-flMinZ)/flRangeZ)*iResZ));
								
				aflVector[0]=aflField[x][y][z][0]/aflField[x][y][z][3];
				aflVector[1]=aflField[x][y][z][1]/aflField[x][y][z][3];
				aflVector[2]=aflField[x][y][z][2]/aflField[x][y][z][3];
				
				if (aflField[x][y][z][3]>flMagnitudeMax || aflField[x][y][z][3]<flMagnitudeMin)
				{
					// i<1 means there is no previous segment to aim the arrow along, and fewer
					// than four remaining segments cannot hold the head.
					if (i<1 || iSegmentsLeft<4)
					{
						// Break immediately, because there is no second point, arrowhead can not be drawn
						vertices.position(vertices.position()-3);
						colors.position(colors.position()-4);
					}
					else
					{
						// Arrow head
						vertices.position(vertices.position()-9); // Jump back to previous point
						colors.position(colors.position()-12);
						
						// Nine floats back hold the previous segment's ends A and B plus this
						// step's unmatched start. Reading A and B leaves the position on that
						// vertex, so the head overwrites it.
						aflPoint[0]=vertices.get(); aflPoint[1]=vertices.get(); aflPoint[2]=vertices.get();
						
						aflColor[0]=colors.get(); aflColor[1]=colors.get(); aflColor[2]=colors.get(); aflColor[3]=colors.get();

						aflPoint2[0]=vertices.get(); aflPoint2[1]=vertices.get(); aflPoint2[2]=vertices.get();
						
						aflColor2[0]=colors.get(); aflColor2[1]=colors.get(); aflColor2[2]=colors.get(); aflColor2[3]=colors.get();
						
						vertices.put(aflPoint2);
						colors.put(aflColor2);
						// Each head segment runs from B to A shifted by a fifth of the Y and Z
						// grid steps.
						vertices.put(aflPoint[0]); vertices.put(aflPoint[1]+flStepY*0.2f); vertices.put(aflPoint[2]+flStepZ*0.2f);
						colors.put(aflColor);
						
						vertices.put(aflPoint2);
						colors.put(aflColor2);
						vertices.put(aflPoint[0]); vertices.put(aflPoint[1]+flStepY*0.2f); vertices.put(aflPoint[2]+flStepZ*0.2f);
						colors.put(aflColor);
						
						vertices.put(aflPoint2);
						colors.put(aflColor2);
						vertices.put(aflPoint[0]); vertices.put(aflPoint[1]+flStepY*0.2f); vertices.put(aflPoint[2]-flStepZ*0.2f);
						colors.put(aflColor);
						
						vertices.put(aflPoint2);
						colors.put(aflColor2);
						vertices.put(aflPoint[0]); vertices.put(aflPoint[1]-flStepY*0.2f); vertices.put(aflPoint[2]+flStepZ*0.2f);
						colors.put(aflColor);
						
						iSegmentsLeft-=4;
					}
				 	break;
				}
				
				try
				{
					// On failure the previous color is kept for this vertex.
					aflColor=colorfunction.function((aflField[x][y][z][3]-flMagnitudeMin)/flMagnitudeRange);
				}
				catch (Exception e)
				{
				}
								
				vertices.put(aflPoint);
				colors.put(aflColor);
				
				iSegmentsLeft--;
			}
		}
		
		// Copy the data to new buffers with the exact size needed
		FloatBuffer compactVertices=Buffers.newDirectFloatBuffer(vertices.position());
		
		// Absolute get keeps position() equal to the count of floats written.
		for (int i=0; i<vertices.position(); i++)
		{
			compactVertices.put(vertices.get(i));
		}
		
		compactVertices.rewind();
		
		vertices=null;
		
		FloatBuffer compactColors=Buffers.newDirectFloatBuffer(colors.position());
		
		for (int i=0; i<colors.position(); i++)
		{
			compactColors.put(colors.get(i));
		}
		
		compactColors.rewind();
		
		colors=null;
		
		System.gc();
		
		setGeo(compactVertices, compactColors);
	}
}
