/*
 * Builds a UV sphere mesh of radius a_flR centred on the origin, with its poles on the y axis. It
 * uses a_iLODv latitude levels counted from pole to pole and a_iLODu longitude segments, plus one
 * duplicated seam column so texture u runs from 0 to 1 without wrapping. The arrays are filled in
 * top pole, rings, bottom pole order and handed to the Mesh base through setGeo. The shorter
 * constructor passes SolidColor(1, 1, 1) as the shader.
 */
package de.zenrinia.cosmovis.geo;

import de.zenrinia.cosmovis.shader.Shader;
import de.zenrinia.cosmovis.shader.SolidColor;

public class Sphere extends Mesh {
    public Sphere(Shader a_shader, float a_flR, int a_iLODu, int a_iLODv) {
        super(a_shader);
        int iV = 0;
        int iN = 0;
        int iT = 0;
        int iI = 0;

        // Fewer than three levels would leave no middle ring, and fewer than three segments no
        // closed ring, so both are raised to 3.
        if (a_iLODu < 3)
            a_iLODu = 3;
        if (a_iLODv < 3)
            a_iLODv = 3;

        // The vertex count is two poles plus LODu+1 per middle ring; e.g. LODu=4 and LODv=3 give
        // 5*1+2 = 7 vertices, with the single ring on the equator.
        float[] vertices = new float[((a_iLODu + 1) * (a_iLODv - 2) + 2) * 3];
        float[] normals = new float[((a_iLODu + 1) * (a_iLODv - 2) + 2) * 3];
        float[] texcoords = new float[((a_iLODu + 1) * (a_iLODv - 2) + 2) * 2];
        int[] indices = new int[(a_iLODu + 1) * (a_iLODv - 1) * 2 * 3 * 3];

        // top vertex
        vertices[iV++] = 0;
        vertices[iV++] = a_flR;
        vertices[iV++] = 0;
        normals[iN++] = 0;
        normals[iN++] = 1;
        normals[iN++] = 0;
        texcoords[iT++] = 0;
        texcoords[iT++] = 0;

        // middle vertices
        for (int v = 1; v < a_iLODv - 1; ++v) {
            // The polar angle steps by pi/(LODv-1), so flY is the ring's height and flRr its
            // radius.
            float flY = a_flR * (float) Math.cos(Math.PI * v / (a_iLODv - 1));
            float flRr = a_flR * (float) Math.sin(Math.PI * v / (a_iLODv - 1));

            for (int u = 0; u < a_iLODu + 1; ++u) {
                vertices[iV++] = flRr * (float) Math.sin(2 * Math.PI * u / a_iLODu);
                vertices[iV++] = flY;
                vertices[iV++] = flRr * (float) Math.cos(2 * Math.PI * u / a_iLODu);
                normals[iN++] = (float) Math.sin(2 * Math.PI * u / a_iLODu);
                normals[iN++] = flY / flRr;
                normals[iN++] = (float) Math.cos(2 * Math.PI * u / a_iLODu);
                texcoords[iT++] = (float) u / a_iLODu;
                texcoords[iT++] = (float) v / (a_iLODv - 1);
            }
        }

        // bottom vertex
        vertices[iV++] = 0;
        vertices[iV++] = -a_flR;
        vertices[iV++] = 0;
        normals[iN++] = 0;
        normals[iN++] = -1;
        normals[iN++] = 0;
        texcoords[iT++] = 0;
        texcoords[iT++] = 1;

        // per column: top fan triangle, bottom fan triangle, then the quads in between
        for (int u = 0; u < a_iLODu; ++u) {
            indices[iI++] = 0;
            indices[iI++] = u + 1;
            indices[iI++] = u + 1 + 1;

            // The bottom pole is the last vertex (index 6 in the 7-vertex example); ring r,
            // counted from 0, starts at index (LODu+1)*r+1.
            indices[iI++] = (a_iLODu + 1) * (a_iLODv - 2) + 2 - 1;
            indices[iI++] = (a_iLODu + 1) * (a_iLODv - 3) + u + 1 + 1;
            indices[iI++] = (a_iLODu + 1) * (a_iLODv - 3) + u + 1;

            // Each pair of neighbouring rings gets two triangles per segment; with a single ring
            // (LODv=3) this loop runs zero times.
            for (int v = 0; v < a_iLODv - 3; ++v) {
                indices[iI++] = (a_iLODu + 1) * v + u + 1;
                indices[iI++] = (a_iLODu + 1) * (v + 1) + u + 1;
                indices[iI++] = (a_iLODu + 1) * (v + 1) + u + 1 + 1;

                indices[iI++] = (a_iLODu + 1) * v + u + 1;
                indices[iI++] = (a_iLODu + 1) * (v + 1) + u + 1 + 1;
                indices[iI++] = (a_iLODu + 1) * v + u + 1 + 1;
            }
        }

        setGeo(vertices, normals, texcoords, indices);
    }

    public Sphere(float a_flR, int a_iLODu, int a_iLODv) {
        this(new SolidColor(1, 1, 1), a_flR, a_iLODu, a_iLODv);
    }
}
