package de.zenrinia.cosmovis.core;

/**
 * The GLCoreRequestListener Interface needs to be implemented to communicate with
 * the GLCore class. For example, when a Renderable is picked by giving screen
 * coordinates to the GLCore class, the implementing class get called back.
 */
public interface GLCoreRequestListener {

    /**
     * Delivers a picked color as three float components.
     */
    public void gotColor(float flRed, float flGreen, float flBlue);
    public void gotPick(Renderable renderable);
    /**
     * A range pick reports all hit Renderables in one array.
     */
    public void gotRangePick(Renderable[] renderables);
    public void gotPick(Renderable2D mRend);
}
