package de.zenrinia.cosmovis.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmobasics.util.JHelper;
import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.geo.BoundingBox;
import de.zenrinia.cosmovis.geo.PathLine;
import de.zenrinia.cosmovis.geo.Point3Df;
import de.zenrinia.cosmovis.util.VisualSettingsDialog;

import java.util.ArrayList;

/**
 *
 * Class to render an {@link AIM}.
 */
public class AIMRenderer implements Renderable {
    private final AIM aim;
    private final int stacks = 10;
    private final int slices = 22;
    private final float startRadiusACP = 0.1f;
    private final float startRadiusCP = 0.074f;
    /**
     * This array is static, so every renderer shares it, and renderAIM overwrites it for each line
     * drawn.
     */
    private static float[] fColor = JHelper.getColorAsFloat(CriticalPoints.COLOR_ACP);
    private ArrayList<PathLine> arrLines;
    private int acpDisplayList;
    private int cpDisplayList;
 
    /**
     * Constructor of class.
     */
    public AIMRenderer(AIM aim) {
        this.aim = aim;
    }

    /**
     * Goes through each {@link de.zenrinia.cosmovis.concrete.CriticalPoints CriticalPoints} of the current {@link AIM}.
     * For each point draws all of its path lines
     * @param gl - OpenGL interface
     */
    public void renderAIM(GL2 gl){
        // loop over all CPs
        for (int i = 0; i < this.aim.getArrlCriticalPoints().size(); i++) {
            // arrLines refers to the current critical point's lines only while this loop runs.
            this.arrLines = this.aim.getArrlCriticalPoints().get(i).getArrlPathLines();
            int cntLines = this.arrLines.size();
            // loop over each line that connects to this CP
            for(int k=0; k<cntLines; k++){
                this.arrLines.get(k).getArrlPoints();
                // All lines of one critical point get that point's line color.
                this.fColor = JHelper.getColorAsFloat(this.aim.getArrlCriticalPoints().get(i).getColorOfLine());
                // set line width and color
                gl.glLineWidth(VisualSettingsDialog.getAimLineSize());
                gl.glColor3f(this.fColor[0], this.fColor[1], this.fColor[2]);
                gl.glBegin(GL2.GL_LINE_STRIP);
                // A path with fewer than two points emits no vertices. Each inner point is emitted
                // twice within the strip.
                for(int m=0; m<(this.arrLines.get(k).getArrlPoints().size()-1); m++){
                    // draw line between the points m and m+1
                    gl.glVertex3f(this.arrLines.get(k).getArrlPoints().get(m).getX(), this.arrLines.get(k).getArrlPoints().get(m).getY(), this.arrLines.get(k).getArrlPoints().get(m).getZ());
                    gl.glVertex3f(this.arrLines.get(k).getArrlPoints().get(m+1).getX(), this.arrLines.get(k).getArrlPoints().get(m+1).getY(), this.arrLines.get(k).getArrlPoints().get(m+1).getZ());
                }
                gl.glEnd();
            }
        }
    }
    
    /**
     * No GL resources are created here, so delete has nothing to free.
     */
    @Override
    public void init(GL2 gl) {
    }

    @Override
    public void delete(GL2 gl) {
    }
    
    @Override
    public void render(GL2 gl) {
        renderAIM(gl);
    }

    @Override
    public void update(GL2 gl, long lIntervall) {
    }

    @Override
    public BoundingBox getBoundingBox() {
        // There is no bounding box, so a camera fit to this renderable fails when it calls
        // getVertices on null.
        return null;
    }

}
