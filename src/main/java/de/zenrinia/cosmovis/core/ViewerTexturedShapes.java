/*
 * Static helpers that send quad strips with per-vertex normals, and texture coordinates on
 * request, to the given GL2 between glBegin and glEnd. Nothing is cached: each call emits the
 * whole shape again.
 */
package de.zenrinia.cosmovis.core;

import com.jogamp.opengl.GL2;

/**
 * Emits the atom sphere and the bond cylinder of the viewer in immediate mode, for the display
 * lists of {@link GLCore}. The geometry is that of GLCore's vertex buffers: the sphere as one quad
 * strip per stack from the south to the north pole, the cylinder along z from 0 to its height.
 */
public class ViewerTexturedShapes {

	private ViewerTexturedShapes() {
	}

	/**
	 * Sphere around the origin.
	 * @param fTexture also emit texture coordinates (u along the longitude, v from pole to pole)
	 */
	public static void uvSphere(GL2 gl, double radius, int slices, int stacks, boolean fTexture) {
		for (int j = 0; j < stacks; j++) {
			// Latitude rises from -pi/2 at j=0 to +pi/2 at j=stacks; with stacks=4, band 0 spans
			// -90 to -45 degrees.
			double lat1 = Math.PI / stacks * j - Math.PI / 2;
			double lat2 = Math.PI / stacks * (j + 1) - Math.PI / 2;
			gl.glBegin(GL2.GL_QUAD_STRIP);
			// i runs up to slices inclusive, so the last pair repeats longitude 0 at 2pi and
			// closes the strip, with u=1 instead of 0 there.
			for (int i = 0; i <= slices; i++) {
				double lon = 2 * Math.PI / slices * i;
				sphereVertex(gl, radius, lon, lat2, fTexture, (double) i / slices, (double) (j + 1) / stacks);
				// Each pair sends the upper latitude first; swapping the two calls would reverse
				// the winding of every quad.
				sphereVertex(gl, radius, lon, lat1, fTexture, (double) i / slices, (double) j / stacks);
			}
			gl.glEnd();
		}
	}

	private static void sphereVertex(GL2 gl, double radius, double lon, double lat, boolean fTexture, double u, double v) {
		// A unit direction; for a sphere around the origin it is also the normal, and times radius
		// it is the position.
		double x = Math.cos(lon) * Math.cos(lat);
		double y = Math.sin(lon) * Math.cos(lat);
		double z = Math.sin(lat);
		if (fTexture) gl.glTexCoord2d(u, v);
		gl.glNormal3d(x, y, z);
		gl.glVertex3d(radius * x, radius * y, radius * z);
	}

	/**
	 * Cylinder along z from 0 to height, its side in stacks, closed at both ends by a disk made of
	 * rings concentric quad strips.
	 * @param fTexture also emit texture coordinates (u around, v along the axis or outwards)
	 */
	public static void uvCylinder(GL2 gl, double radius, double height, int slices, int stacks, int rings, boolean fTexture) {
		for (int j = 0; j < stacks; j++) {
			// The side splits height evenly: height 2 with 4 stacks gives bands 0 to 0.5, 0.5 to 1
			// and so on.
			double z1 = height / stacks * j;
			double z2 = height / stacks * (j + 1);
			gl.glBegin(GL2.GL_QUAD_STRIP);
			for (int i = 0; i <= slices; i++) {
				double lon = 2 * Math.PI / slices * i;
				double x = Math.cos(lon), y = Math.sin(lon);
				gl.glNormal3d(x, y, 0);
				if (fTexture) gl.glTexCoord2d((double) i / slices, (double) (j + 1) / stacks);
				gl.glVertex3d(radius * x, radius * y, z2);
				if (fTexture) gl.glTexCoord2d((double) i / slices, (double) j / stacks);
				gl.glVertex3d(radius * x, radius * y, z1);
			}
			gl.glEnd();
		}
		// the top disk faces +z, the bottom one -z; the bottom runs the other way round so both
		// are wound counter-clockwise seen from outside
		for (int end = 0; end < 2; end++) {
			double z = end == 0 ? height : 0;
			double sign = end == 0 ? 1 : -1;
			for (int r = 0; r < rings; r++) {
				// Ring r spans radii r1 to r2 and ring 0 starts at 0, so its inner edge shrinks to
				// the centre; radius 1 with 2 rings gives 0 to 0.5 and 0.5 to 1.
				double r1 = radius / rings * r;
				double r2 = radius / rings * (r + 1);
				gl.glBegin(GL2.GL_QUAD_STRIP);
				for (int i = 0; i <= slices; i++) {
					double lon = sign * 2 * Math.PI / slices * i;
					double x = Math.cos(lon), y = Math.sin(lon);
					gl.glNormal3d(0, 0, sign);
					if (fTexture) gl.glTexCoord2d((double) i / slices, (double) r / rings);
					gl.glVertex3d(r1 * x, r1 * y, z);
					if (fTexture) gl.glTexCoord2d((double) i / slices, (double) (r + 1) / rings);
					gl.glVertex3d(r2 * x, r2 * y, z);
				}
				gl.glEnd();
			}
		}
	}
}
