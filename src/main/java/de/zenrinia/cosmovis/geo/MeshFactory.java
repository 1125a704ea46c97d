/*
 * Keeps one shared prototype per primitive shape, each also wrapped in a CompiledRenderable, and
 * hands out ClonedRenderable objects that pair a caller's shader with one of them. The static
 * initializer builds all prototypes with a null shader, sphere, cylinder and disk at a
 * tessellation of 16. The setTesselation methods replace a prototype and its compiled wrapper with
 * new objects, so only objects created afterwards use the new tessellation; cube and hexagon stay
 * fixed.
 */
package de.zenrinia.cosmovis.geo;

import de.zenrinia.cosmovis.shader.Shader;

public class MeshFactory {

	/**
	 * Prototypes shared by every clone made from them; they are built without a shader of their
	 * own.
	 */
	private static Sphere m_sphere;
	private static Cylinder m_cylinder;
	private static Cylinder m_closedCylinder;
	private static Cylinder m_disk;
	private static Cylinder m_hexagon;
	private static Cube m_cube;

	private static CompiledRenderable m_sphereC;
	private static CompiledRenderable m_cylinderC;
	private static CompiledRenderable m_closedCylinderC;
	private static CompiledRenderable m_diskC;
	private static CompiledRenderable m_cubeC;
	private static CompiledRenderable m_hexagonC;

	/**
	 * Last tessellation settings, kept only so the getters can report them.
	 */
	private static int m_iTesselationU;
	private static int m_iTesselationV;
	private static int m_iTesselationC;
	private static int m_iTesselationD;

	private MeshFactory() {
	}

	static {
		setTesselationSphere(16, 16);
		setTesselationCylinder(16);
		setTesselationDisk(16);
		
		// Cube and hexagon have no setter, so they are built only here.
		m_cube = new Cube(null, -0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f);
		m_hexagon = new Cylinder(null, 1.0f, 0.0f, 6, true, false, false);
		m_cubeC = new CompiledRenderable(m_cube);
		m_hexagonC = new CompiledRenderable(m_hexagon);
	}

	public static void setTesselationSphere(int iTesselationU, int iTesselationV) {
		// The field gets a new object rather than being changed, so clones created earlier keep
		// what they were given.
		m_iTesselationU = iTesselationU;
		m_iTesselationV = iTesselationV;
		m_sphere = new Sphere(null, 1.0f, iTesselationU, iTesselationV);
		m_sphereC = new CompiledRenderable(m_sphere);
	}

	public static int[] getTesselationSphere() {
		// A new array per call, so changing it does not affect the factory.
		return new int[] { m_iTesselationU, m_iTesselationV };
	}

	public static void setTesselationCylinder(int iTesselation) {
		m_iTesselationC = iTesselation;
		m_cylinder = new Cylinder(null, 1.0f, 1.0f, iTesselation, false, false,
				true);
		m_closedCylinder = new Cylinder(null, 1.0f, 1.0f, iTesselation, true,
				true, true);
		// Both cylinder variants share one tessellation count.
		m_cylinderC = new CompiledRenderable(m_cylinder);
		m_closedCylinderC = new CompiledRenderable(m_closedCylinder);

	}

	public static int getTesselationCylinder() {
		return m_iTesselationC;
	}

	public static void setTesselationDisk(int iTesselation) {
		m_iTesselationD = iTesselation;
		m_disk = new Cylinder(null, 1.0f, 0.0f, iTesselation, true, false, false);
		m_diskC = new CompiledRenderable(m_disk);
	}

	public static int getTesselationDisk() {
		return m_iTesselationD;
	}

	
	/**
	 * Plain variants wrap the prototype itself; the newCompiled variants below wrap its
	 * CompiledRenderable instead.
	 */
	public static ClonedRenderable newSphere(Shader shader) {
		return new ClonedRenderable(shader, m_sphere);
	}

	public static ClonedRenderable newCylinder(Shader shader) {
		return new ClonedRenderable(shader, m_cylinder);
	}

	public static ClonedRenderable newClosedCylinder(Shader shader) {
		return new ClonedRenderable(shader, m_closedCylinder);
	}

	public static ClonedRenderable newCube(Shader shader) {
		return new ClonedRenderable(shader, m_cube);
	}

	public static ClonedRenderable newDisk(Shader shader) {
		return new ClonedRenderable(shader, m_disk);
	}
	
	public static ClonedRenderable newHexagon(Shader shader) {
		return new ClonedRenderable(shader, m_hexagon);
	}
	
	public static ClonedRenderable newCompiledSphere(Shader shader) {
		return new ClonedRenderable(shader, m_sphereC);
	}

	public static ClonedRenderable newCompiledCylinder(Shader shader) {
		return new ClonedRenderable(shader, m_cylinderC);
	}

	public static ClonedRenderable newCompiledClosedCylinder(Shader shader) {
		return new ClonedRenderable(shader, m_closedCylinderC);
	}

	public static ClonedRenderable newCompiledCube(Shader shader) {
		return new ClonedRenderable(shader, m_cubeC);
	}

	public static ClonedRenderable newCompiledDisk(Shader shader) {
		return new ClonedRenderable(shader, m_diskC);
	}
	
	public static ClonedRenderable newCompiledHexagon(Shader shader) {
		return new ClonedRenderable(shader, m_hexagonC);
	}
}
