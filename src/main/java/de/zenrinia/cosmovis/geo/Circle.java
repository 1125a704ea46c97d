package de.zenrinia.cosmovis.geo;

import com.jogamp.common.nio.Buffers;

import de.zenrinia.cosmovis.shader.Shader;

import java.nio.FloatBuffer;

public class Circle extends LineGroup {

    
    /**
     * A circle of specified radius and level-of-detail.
     *
     * @param shader    Shader
     * @param flRadius  Radius of the circle
     * @param iLOD      Number of vertices approximating the circle
     */
    public Circle(Shader shader, float flRadius, int iLOD) {
       super(shader);
       // Fewer than three vertices cannot enclose an area, so the detail level is clamped to 3.
       if(iLOD < 3)
           iLOD = 3;
       // Each of the iLOD segments stores both endpoints (2 vertices × 3 floats) in the XZ plane
       // at y = 0; e.g. iLOD 4 gives 24 floats.
       FloatBuffer geo = Buffers.newDirectFloatBuffer(iLOD * 2 * 3);
       float angle = (float)(Math.PI * 2) / iLOD;
       for(int i = 0; i < iLOD; i++) {
           geo.put((float)Math.cos(angle*i)    * flRadius); geo.put(0.0f); geo.put((float)Math.sin(angle*i)    * flRadius);
           geo.put((float)Math.cos(angle*(i+1))* flRadius); geo.put(0.0f); geo.put((float)Math.sin(angle*(i+1))* flRadius);
       }
       geo.rewind();
       setGeo(geo, null);
   }

}
