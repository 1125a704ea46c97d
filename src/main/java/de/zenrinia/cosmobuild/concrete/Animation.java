package de.zenrinia.cosmobuild.concrete;

import com.jogamp.opengl.GL2;

import de.zenrinia.cosmovis.concrete.Molecule;
import de.zenrinia.cosmovis.geo.BoundingBox;

import java.util.ArrayList;

/**
 * Represents an Animation.
 */
public abstract class Animation implements Animatable
{
    /**
     * Listeners are called in insertion order. Adding the same listener twice makes it run twice,
     * and removing it drops one occurrence.
     */
    private final ArrayList<AnimationListener> m_listeners; // animation listener
    protected Molecule m_molecule; // molecule to be animated
    protected int m_iFrame; // current frame
    protected int m_iFrames; // maximal frame
    protected int m_iInterval; // interval for auto display
    /**
     * Milliseconds counted since the last frame change. The count resets to 0 on each change, so
     * any overshoot past the interval is dropped.
     */
    protected long m_iLastTime; // time elapsed since the last frame change
    protected boolean m_fPlaying; // playing?
    protected boolean m_fReverse; // play animation backwards?

    protected Step[] m_steps; //steps to animation components

    /**
     * Constructoer for abstract animation.
     *
     * @param molecule
     *            Molecule to be animated. Some concrete animations access the
     *            Molecule atoms to determine which object to displace.
     * @param iFrames
     *            Number of frames.
     * @param iInterval
     *            Interval in ms between two frames.
     */
    public Animation(Molecule molecule, int iFrames, int iInterval)
    {
        m_molecule = molecule;
        m_listeners = new ArrayList<AnimationListener>();
        m_iFrames = iFrames;
        m_iInterval = iInterval;
        m_iLastTime = 0;
    }

    @Override
    public Molecule getMolecule() {
        return m_molecule;
    }

    /**
     * Returns animation steps.
     *
     * @return all animation steps.
     */
    public Step[] getSteps()
    {
        return m_steps;
    }

    @Override
    public void play(boolean fReverse)
    {
        m_fPlaying = true;
        m_fReverse = fReverse;
    }

    @Override
    public void setFrame(int iFrame)
    {
        // Out-of-range indices are ignored without notice: nothing is displaced and no listener is
        // called.
        if(iFrame >= 0 && iFrame < m_iFrames)
        {
            m_iFrame = iFrame;
            // Geometry is displaced before listeners run, so they see the molecule of the new
            // frame.
            displace(m_iFrame);

            for(int i = 0; i < m_listeners.size(); i++)
            {
                m_listeners.get(i).animationChanged();
            }
        }
    }

    @Override
    public int getFrame()
    {
        return m_iFrame;
    }

    @Override
    public int getFrames()
    {
        return m_iFrames;
    }

    /**
     * Sets the number of frames in the animation.
     *
     * @param iFrames
     *            number of animation frames.
     */
    public void setFrames(int iFrames)
    {
        m_iFrames = iFrames;
    }

    @Override
    public void stop()
    {
        m_fPlaying = false;
    }

    @Override
    public void setInterval(int iInterval)
    {
        // Negative intervals are ignored and the previous value stays.
        if(iInterval >= 0)
        {
            m_iInterval = iInterval;
        }
    }

    @Override
    public void render(GL2 gl)
    {
        m_molecule.render(gl);
    }

    @Override
    public void update(GL2 gl, long lIntervall)
    {
        m_iLastTime += lIntervall;

        // The test is strictly greater, so with an interval of 0 every tick with positive elapsed
        // time advances a frame. The timer also keeps counting while stopped, and the molecule is
        // updated on every tick either way.
        if(m_iLastTime > m_iInterval) {
            m_iLastTime = 0;
            if(m_fPlaying)
            {
                if(m_fReverse)
                {
                    // Both directions wrap around. With 5 frames, reverse goes from 0 to 4 and
                    // forward goes from 4 to 0.
                    if(m_iFrame > 0)
                    {
                        m_iFrame--;
                    }
                    else {
                        m_iFrame = m_iFrames - 1;
                    }
                }
                else
                {
                    if(m_iFrame < m_iFrames - 1)
                    {
                        m_iFrame++;
                    }
                    else
                    {
                        m_iFrame = 0;
                    }
                }
                displace(m_iFrame);

                for(int i = 0; i < m_listeners.size(); i++)
                {
                    m_listeners.get(i).animationChanged();
                }
            }
        }
        m_molecule.update(gl, lIntervall);
    }

    @Override
    public BoundingBox getBoundingBox() {
    	return m_molecule.getBoundingBox();
    }
    
    @Override
    public void init(GL2 gl) {
    	m_molecule.init(gl);
    }
    
    @Override
    public void delete(GL2 gl) {
    	m_molecule.delete(gl);
    }
    
    @Override
    public void addAnimationListener(AnimationListener listener)
    {
        m_listeners.add(listener);
    }

    @Override
    public void removeAnimationListener(AnimationListener listener)
    {
        m_listeners.remove(listener);
    }

    /**
     * Displaces all object according to the animation type and the frame
     * number.
     *
     * @param iFrame
     *            frame number.
     */
    protected abstract void displace(int iFrame);
}
