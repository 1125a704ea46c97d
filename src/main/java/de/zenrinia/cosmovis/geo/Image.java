/*
 * Draws image pixel data at a 3D raster position; translate, scale and both rotations move only
 * that single point, never the pixels. The bounding box is a default instance whose GL resources
 * are made in init and released in delete, and nothing else changes it. transform hands the image
 * to a Transformation and returns it for chaining.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.core.Renderable;
import de.zenrinia.cosmovis.io.ImageData;

import java.io.IOException;
import java.net.URL;

public class Image implements Renderable, Transformable {
	private float m_flX;

	private float m_flY;

	private float m_flZ;

	private final BoundingBox m_boundingBox = new BoundingBox();

	private ImageData m_image;

	public Image(URL url, float flX, float flY, float flZ) throws IOException {
		m_image = new ImageData(url);
		m_flX = flX;
		m_flY = flY;
		m_flZ = flZ;
	}

	public Image(ImageData image, float flX, float flY, float flZ) {
		m_image = image;
		m_flX = flX;
		m_flY = flY;
		m_flZ = flZ;
	}

	@Override
	public void render(GL2 gl) {
		// The raster position goes through the current matrices; in OpenGL, a position outside the
		// view volume is invalid and glDrawPixels then draws nothing.
		gl.glRasterPos3f(m_flX, m_flY, m_flZ);
		
		// Saving the lighting bit lets glPopAttrib restore the lighting state that was in effect
		// before.
		gl.glPushAttrib(GL2.GL_LIGHTING_BIT);
		gl.glDisable(GL2.GL_LIGHTING);
		// Format follows the image, RGBA when it has alpha and RGB otherwise, and the component
		// type comes from the image.
		gl.glDrawPixels(m_image.getWidth(), m_image.getHeight(),
				m_image.hasAlpha() ? GL2.GL_RGBA : GL2.GL_RGB, m_image.getType(),
				m_image.getData());
		gl.glPopAttrib();
	}

	/**
	 * Set the image's position in space.
	 */
	public void setPosition(float flX, float flY, float flZ) {
		m_flX = flX;
		m_flY = flY;
		m_flZ = flZ;
	}

	@Override
	public Transformable translate(float flX, float flY, float flZ) {
		m_flX += flX;
		m_flY += flY;
		m_flZ += flZ;

		return this;
	}

	@Override
	public Transformable scale(float flX, float flY, float flZ) {
		// Scaling is about the origin; e.g. (2,3,4) scaled by (0.5,1,2) becomes (1,3,8).
		m_flX *= flX;
		m_flY *= flY;
		m_flZ *= flZ;

		return this;
	}
	
	@Override
	public Transformable scale(float flFactor) {
		return scale(flFactor, flFactor, flFactor);
	}

	@Override
	public Transformable rotate(float flPitch, float flYaw, float flRoll) {
		float flPitchSin = (float) Math.sin(flPitch);
		float flPitchCos = (float) Math.cos(flPitch);
		float flYawSin = (float) Math.sin(flYaw);
		float flYawCos = (float) Math.cos(flYaw);
		float flRollSin = (float) Math.sin(flRoll);
		float flRollCos = (float) Math.cos(flRoll);
		float x = m_flX;
		float y = m_flY;
		float z = m_flZ;

		// Same pitch, yaw, roll order as the cloud rotation; the old coordinates are saved first
		// because each new one needs all three.
		m_flX = flRollSin * (y * flPitchCos + z * flPitchSin) - flRollCos
				* (flYawSin * (z * flPitchCos - y * flPitchSin) - x * flYawCos);
		m_flY = flRollCos * (y * flPitchCos + z * flPitchSin) + flRollSin
				* (flYawSin * (z * flPitchCos - y * flPitchSin) - x * flYawCos);
		m_flZ = flYawCos * (z * flPitchCos - y * flPitchSin) + x * flYawSin;

		return this;
	}

	@Override
	public Transformable rotate(float flAX, float flAY, float flAZ,
			float flAngle) {
		// A zero axis would make the normalising factor infinite and a zero angle changes nothing,
		// so both return at once.
		if ((flAX == 0 && flAY == 0 && flAZ == 0) || flAngle == 0)
			return this;

		float flSin = (float) Math.sin(flAngle);
		float flCos = (float) Math.cos(flAngle);

		float flMagnitudeInv = 1 / (float) Math.sqrt(flAX * flAX + flAY * flAY
				+ flAZ * flAZ);
		flAX *= flMagnitudeInv;
		flAY *= flMagnitudeInv;
		flAZ *= flMagnitudeInv;

		float x = m_flX;
		float y = m_flY;
		float z = m_flZ;

		m_flX = x * (flCos + flAX * flAX * (1 - flCos)) + y
				* (flAX * flAY * (1 - flCos) - flAZ * flSin) + z
				* (flAX * flAZ * (1 - flCos) + flAY * flSin);

		m_flY = x * (flAY * flAX * (1 - flCos) + flAZ * flSin) + y
				* (flCos + flAY * flAY * (1 - flCos)) + z
				* (flAY * flAZ * (1 - flCos) - flAX * flSin);

		m_flZ = x * (flAZ * flAX * (1 - flCos) - flAY * flSin) + y
				* (flAZ * flAY * (1 - flCos) + flAX * flSin) + z
				* (flCos + flAZ * flAZ * (1 - flCos));

		return this;
	}

	@Override
	public void init(GL2 gl) {
		m_boundingBox.init(gl);
	}

	@Override
	public void delete(GL2 gl) {
		m_boundingBox.delete(gl);
	}

	@Override
	public void update(GL2 gl, long lIntervall) {
	}

	@Override
	public BoundingBox getBoundingBox() {
		return m_boundingBox;
	}

	@Override
	public Transformable transform(Transformation transformation) {
		transformation.apply(this);

		return this;
	}
}
