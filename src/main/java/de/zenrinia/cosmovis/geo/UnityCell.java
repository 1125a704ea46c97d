/*
 * Models a periodic cell of dimension 1, 2 or 3 from axis lengths and angles in degrees, and draws
 * its edges as coloured GL lines labelled A, B, C and O. calculateUnityCell works in two
 * directions. From lengths and angles it places A on the x axis, B in the xy plane and C from the
 * angle formulas, then sums them into the far corners. From given axis points it builds the
 * corners and, in three dimensions, derives the lengths and angles. The plain setters only store
 * values, so calculateUnityCell must run before render reflects them; movePoints shifts the
 * computed points afterwards.
 */
package de.zenrinia.cosmovis.geo;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import de.zenrinia.cosmobasics.chemistry.Periodicity;

/** 
 * Unity cell Java class
 */

public class UnityCell extends BoundingBox implements Cloneable {
    
    /**
     * 0 matches no case in calculateUnityCell or render, so a cell without a dimension is neither
     * built nor drawn.
     */
    private int	        dimension   = 0;
    private double      lengthA     = 0;
    private double      lengthB     = 0;
    private double      lengthC     = 0;
    /**
     * Angles are kept in degrees and converted with Math.toRadians only when the points are
     * computed.
     */
    private double      alpha       = 90;
    private double      beta        = 90;
    private double      gamma       = 90;
    /**
     * Corner drawn as O; the computed axis points do not include its coordinates, and movePoints
     * shifts it together with them.
     */
    private Point3Df    zeroPoint;
    private Point3Df    pointA;
    private Point3Df    pointB;
    private Point3Df    pointC;
    /**
     * Far corners are sums of two or three axis vectors; pointAB is built for dimensions 2 and 3,
     * the others only for 3.
     */
    private Point3Df    pointAB;
    private Point3Df    pointAC;
    private Point3Df    pointBC;
    private Point3Df    pointABC;
    /**
     * Cached trigonometry of alpha, beta and gamma, refreshed only when calculateUnityCell runs
     * with known angles.
     */
    private double      cosA;
    private double      cosB;
    private double      cosC;
    private double      sinA;
    private double      sinB;
    private double      sinC;
    /**
     * Radicand of the height term: 1 - cos²α - cos²β - cos²γ + 2 cosα cosβ cosγ.
     */
    private double      sqrtC;

    public UnityCell() {
        // reset leaves every length at zero and the points null, so render returns at once until
        // the cell is set.
        reset();
    }
    
    public UnityCell(int dimension, double a, double b, double c, double alpha, double beta, double gamma) {
        this.dimension = dimension;
        this.lengthA   = a;
        this.lengthB   = b;
        this.lengthC   = c;
        this.alpha     = alpha;
        this.beta      = beta;
        this.gamma     = gamma;        
        calculateUnityCell();
    }
    
    public UnityCell(int dimension, Point3Df pointA, Point3Df pointB, Point3Df pointC) {
        this.dimension = dimension;
        this.pointA    = pointA;
        this.pointB    = pointB;
        this.pointC    = pointC;
        // Works from the given points, so the cached sines and cosines are not computed; in
        // dimension 3 the lengths and angles are derived from the points.
        calculateUnityCell(null, false);
    }

    private void reset() {
        dimension   = 0;
        lengthA     = 0;
        lengthB     = 0;
        lengthC     = 0;
        alpha       = 90;
        beta        = 90;   
        gamma       = 90;
    }
    
    /**
     * One-dimensional cell: only A's length is set, and the other lengths and angles keep their
     * values.
     */
    public void setUnityCell(double a) {
        dimension   = 1;
        lengthA     = a;
        calculateUnityCell();
    }  
    
    /**
     * Two-dimensional cell in the xy plane, with gamma as the angle between A and B.
     */
    public void setUnityCell(double a, double b, double gamma) {
        dimension   = 2;
        lengthA     = a;
        lengthB     = b;
        this.gamma  = gamma;
        calculateUnityCell();
    }     
    
    public void setUnityCell(int dimension, double a, double b, double c, double alpha, double beta, double gamma) {
        this.dimension   = dimension;
        this.lengthA     = a;
        this.lengthB     = b;
        this.lengthC     = c;
        this.alpha       = alpha;
        this.beta        = beta;
        this.gamma       = gamma;        
        calculateUnityCell();
    }
    
    public void setUnityCell(Periodicity periodicity) {
        this.dimension   = periodicity.getDimension();
        this.lengthA     = periodicity.getLengthOfA();
        this.lengthB     = periodicity.getLengthOfB();
        this.lengthC     = periodicity.getLengthOfC();
        this.alpha       = periodicity.getAngleAlpha();
        this.beta        = periodicity.getAngleBeta();
        this.gamma       = periodicity.getAngleGamma();
        calculateUnityCell(); 
    }
    
    /**
     * Replaces the axis vectors and rebuilds the corners from them without reading lengths or
     * angles; the dimension is left unchanged.
     */
    public void setUnityCellPoints(Point3Df pointA, Point3Df pointB, Point3Df pointC) {
        this.pointA    = pointA;
        this.pointB    = pointB;
        this.pointC    = pointC;
        calculateUnityCell(null, false);
    }
    
    public final void calculateUnityCell() {
        // Keeps the current origin point and rebuilds everything from lengths and angles.
        calculateUnityCell(zeroPoint, true);
    }
    
    public final void calculateUnityCell(Point3Df setZeroPoint, boolean KnownAngles) {
        
        // With known angles the trigonometric values are refreshed first, because the point
        // formulas below read them.
        if (KnownAngles) {
            this.cosA = Math.cos(Math.toRadians(alpha));
            this.cosB = Math.cos(Math.toRadians(beta)); 
            this.cosC = Math.cos(Math.toRadians(gamma));  
            this.sinA = Math.sin(Math.toRadians(alpha));
            this.sinB = Math.sin(Math.toRadians(beta)); 
            this.sinC = Math.sin(Math.toRadians(gamma));              
        }
        
        
        // calculation of MDN points for rendering
        if (setZeroPoint != null)
            zeroPoint = setZeroPoint;
        else {
            // Without a new origin the existing one is kept; a fresh one is created only when none
            // exists yet.
            if (zeroPoint == null)
                zeroPoint = new Point3Df();
        }
        
        // Any other dimension leaves every point unchanged.
        switch (dimension) {
            case 1:
                if (KnownAngles)
                    this.pointA   = new Point3Df((float)lengthA, 0, 0); // on x axis
                // In one dimension B and C become fresh points, and none of the corner points are
                // built.
                this.pointB   = new Point3Df();
                this.pointC   = new Point3Df();
                break;

            case 2:
                if (KnownAngles) {      
                    this.pointA    = new Point3Df((float)lengthA, 0, 0); // on x axis
                    // B makes angle gamma with A in the xy plane at (b cosγ, b sinγ, 0); e.g. b=2
                    // and gamma=60 give (1, 1.732, 0).
                    this.pointB    = new Point3Df((float)(lengthB * cosC),(float)(lengthB * sinC), 0);                    
                }
                this.pointC  = new Point3Df();
                // In the points branch only the given A and B are read here, and the lengths stay
                // as they were.
                this.pointAB = new Point3Df(pointA.getX() + pointB.getX(), pointA.getY() + pointB.getY(), 0);
                break;

            case 3:
                if (KnownAngles) {
                    this.pointA    = new Point3Df((float)lengthA, 0, 0); // on x axis
                    this.pointB    = new Point3Df((float)(lengthB * cosC), (float)(lengthB * sinC), 0);  
                    // C's y and z follow from making angle beta with A and angle alpha with B;
                    // e.g. a=b=c=1 and all angles 90 give cosines 0, sines 1, sqrtC 1 and pointC
                    // (0,0,1).
                    this.sqrtC = 1 - cosA * cosA - cosB * cosB - cosC * cosC + 2 * (cosA * cosB * cosC);
                    // Rounding can push the radicand slightly below zero for nearly flat cells;
                    // clamping keeps Math.sqrt from returning NaN, and angles that cannot form a
                    // cell also land here and give C a z of 0.
                    if (sqrtC < 0) sqrtC = 0;
                    this.pointC    = new Point3Df((float)(lengthC * cosB), (float)(lengthC * (cosA - cosB * cosC) / sinC), (float)(lengthC * Math.sqrt(sqrtC) / sinC));                               
                }
                // Together with zeroPoint, A, B and C, these sums are the cell's eight vertices,
                // which render joins.
                this.pointAB    = new Point3Df(pointA.getX() + pointB.getX(), pointA.getY() + pointB.getY(), pointA.getZ() + pointB.getZ());
                this.pointAC    = new Point3Df(pointA.getX() + pointC.getX(), pointA.getY() + pointC.getY(), pointA.getZ() + pointC.getZ());
                this.pointBC    = new Point3Df(pointB.getX() + pointC.getX(), pointB.getY() + pointC.getY(), pointB.getZ() + pointC.getZ());
                this.pointABC   = new Point3Df(pointA.getX() + pointB.getX() + pointC.getX(), pointA.getY() + pointB.getY() + pointC.getY(), pointA.getZ() + pointB.getZ() + pointC.getZ());
                
            // Lengths and angles are recovered from given points only in three dimensions.
            if (!KnownAngles) {
                
                lengthA   = Math.sqrt(Math.pow(pointA.getX(),2) + Math.pow(pointA.getY(),2) + Math.pow(pointA.getZ(),2));
                lengthB   = Math.sqrt(Math.pow(pointB.getX(),2) + Math.pow(pointB.getY(),2) + Math.pow(pointB.getZ(),2));
                lengthC   = Math.sqrt(Math.pow(pointC.getX(),2) + Math.pow(pointC.getY(),2) + Math.pow(pointC.getZ(),2));
     
                // calculate new angles (from vector dot products, in degrees)
                gamma    = (pointA.getX() * pointB.getX() + pointA.getY() * pointB.getY() + pointA.getZ() * pointB.getZ()) / ((lengthA) * (lengthB));
                // acos of the normalised dot product, converted to degrees; e.g. A=(1,0,0) and
                // B=(1,1,0) give 1/√2 and gamma 45. A zero-length vector makes the quotient, and
                // so the angle, NaN.
                gamma   = Math.acos(gamma) * (180/Math.PI);                  
                // beta pairs A with C and alpha pairs B with C, matching the convention used when
                // the points are built from angles.
                beta    = (pointA.getX() * pointC.getX() + pointA.getY() * pointC.getY() + pointA.getZ() * pointC.getZ()) / ((lengthA) * (lengthC));
                beta    = Math.acos(beta) * (180/Math.PI);    
                alpha   = (pointB.getX() * pointC.getX() + pointB.getY() * pointC.getY() + pointB.getZ() * pointC.getZ()) / ((lengthC) * (lengthB));
                alpha    = Math.acos(alpha) * (180/Math.PI); 
            }
                
                break;

            default:
                break;
        }
    }
    
    public void movePoints(double fArr[]) {
        
        // pointA being set is taken to mean the axis points exist; corner points are moved only
        // when present. zeroPoint moves with the rest so the cell keeps its shape.
        if (pointA != null) {
            // Each point gets the same array and no recalculation follows, so the lengths and
            // angles stay as they were.
            zeroPoint.movePoint(fArr);
            pointA.movePoint(fArr);
            pointB.movePoint(fArr);
            pointC.movePoint(fArr);
            if (pointAB != null) pointAB.movePoint(fArr);
            if (pointABC != null) pointABC.movePoint(fArr);
            if (pointAC != null) pointAC.movePoint(fArr);
            if (pointBC != null) pointBC.movePoint(fArr);
        }
    }

    @Override  
    public void render(GL2 a_gl) {
        
        // A cell with no lengths, as after the default constructor, draws nothing; a cell built
        // from points keeps zero lengths unless it is three-dimensional.
        if (lengthA == 0 && lengthB == 0 && lengthC == 0)
            return;
        
        // GL_LINES joins vertices in pairs, so each edge below is two glVertex3f calls.
        a_gl.glBegin(GL2.GL_LINES);

        // cases fall through so lower-dimensional edges are drawn as well
        switch (dimension) {
            // Dimension 3 draws the eight edges outside the base parallelogram, then falls into
            // cases 2 and 1 for the other four, twelve in all; a 2D cell gets four.
            case 3:
                // Only the case 3 edges require positive C and B lengths; the lower cases draw
                // without such checks.
                if (lengthC > 0  && lengthB > 0) {

                    // edges along C BLUE
                    a_gl.glColor3f(0f, 0f, 1f);
                    a_gl.glVertex3f(zeroPoint.getX(),  zeroPoint.getY(),  zeroPoint.getZ());
                    a_gl.glVertex3f(pointC.getX(),  pointC.getY(),  pointC.getZ());
                    a_gl.glColor3f(0f, 0f, 1f);
                    a_gl.glVertex3f(pointA.getX(),  pointA.getY(),  pointA.getZ());
                    a_gl.glVertex3f(pointAC.getX(),  pointAC.getY(),  pointAC.getZ());
                    a_gl.glColor3f(0f, 0f, 1f);
                    a_gl.glVertex3f(pointB.getX(),  pointB.getY(),  pointB.getZ());
                    a_gl.glVertex3f(pointBC.getX(),  pointBC.getY(),  pointBC.getZ());
                    a_gl.glColor3f(0f, 0f, 1f);
                    a_gl.glVertex3f(pointAB.getX(),  pointAB.getY(),  pointAB.getZ());
                    a_gl.glVertex3f(pointABC.getX(),  pointABC.getY(),  pointABC.getZ());

                    // top edges along A RED
                    a_gl.glColor3f(1f, 0f, 0f);
                    a_gl.glVertex3f(pointC.getX(),  pointC.getY(),  pointC.getZ());
                    a_gl.glVertex3f(pointAC.getX(),  pointAC.getY(),  pointAC.getZ());
                    a_gl.glColor3f(1f, 0f, 0f);
                    a_gl.glVertex3f(pointBC.getX(),  pointBC.getY(),  pointBC.getZ());
                    a_gl.glVertex3f(pointABC.getX(),  pointABC.getY(),  pointABC.getZ());

                    // top edges along B GREEN
                    a_gl.glColor3f(0f, 1f, 0f);
                    a_gl.glVertex3f(pointC.getX(),  pointC.getY(),  pointC.getZ());
                    a_gl.glVertex3f(pointBC.getX(),  pointBC.getY(),  pointBC.getZ());
                    a_gl.glColor3f(0f, 1f, 0f);
                    a_gl.glVertex3f(pointAC.getX(),  pointAC.getY(),  pointAC.getZ());
                    a_gl.glVertex3f(pointABC.getX(),  pointABC.getY(),  pointABC.getZ());
                }

            case 2: 
                // B axis GREEN
                a_gl.glColor3f(0f, 1f, 0f);
                a_gl.glVertex3f(zeroPoint.getX(),  zeroPoint.getY(),  zeroPoint.getZ());
                a_gl.glVertex3f(pointB.getX(),  pointB.getY(),  pointB.getZ());

                // edge along A RED
                a_gl.glColor3f(1f, 0f, 0f);
                a_gl.glVertex3f(pointB.getX(),  pointB.getY(),  pointB.getZ());
                a_gl.glVertex3f(pointAB.getX(),  pointAB.getY(),  pointAB.getZ());

                // edge along B GREEN
                a_gl.glColor3f(0f, 1f, 0f);
                a_gl.glVertex3f(pointA.getX(),  pointA.getY(),  pointA.getZ());
                a_gl.glVertex3f(pointAB.getX(),  pointAB.getY(),  pointAB.getZ());

            case 1: 
                // A -axis RED
                a_gl.glColor3f(1f, 0f, 0f);
                a_gl.glVertex3f(zeroPoint.getX(),  zeroPoint.getY(),  zeroPoint.getZ());
                a_gl.glVertex3f(pointA.getX(),  pointA.getY(),  pointA.getZ());
                break;

            default:
                break;
        }

        a_gl.glEnd();

        // Resets the colour to white so that the labels, whose raster colour glRasterPos latches,
        // and any later drawing are not tinted by the last edge colour.
        a_gl.glColor3f(1,1,1);

        GLUT glut;
        
        switch (dimension) {
            // Labels fall through the same way, so a 3D cell gets C, B, A and O, each nudged 0.1
            // along one axis away from its point.
            case 3:
                if (lengthC > 0) {
                    glut	= new GLUT();
                    a_gl.glRasterPos3f (pointC.getX(), pointC.getY(), pointC.getZ() + 0.1f); 
                    glut.glutBitmapCharacter(GLUT.BITMAP_9_BY_15, 'C');  // x,y,z axis text
                }

            case 2:   
                if (lengthB > 0) {
                    glut	= new GLUT();
                    a_gl.glRasterPos3f (pointB.getX(), pointB.getY() + 0.1f, pointB.getZ()); 
                    glut.glutBitmapCharacter(GLUT.BITMAP_9_BY_15, 'B');  // x,y,z axis text
                }

            case 1:   
                // The origin label O is drawn together with A, which every dimension includes.
                if (lengthA > 0) {
                    glut	= new GLUT();
                    a_gl.glRasterPos3f (pointA.getX() + 0.1f, pointA.getY(), pointA.getZ()); 
                    glut.glutBitmapCharacter(GLUT.BITMAP_9_BY_15, 'A');  // x,y,z axis text
                    
                    glut	= new GLUT();
                    a_gl.glRasterPos3f (zeroPoint.getX(), zeroPoint.getY(), zeroPoint.getZ() + 0.1f); 
                    glut.glutBitmapCharacter(GLUT.BITMAP_9_BY_15, 'O');  // xyz axis text                    
                }
                break;

            default:
                break;
        }
    }

    /**
     * These setters only store the value; call calculateUnityCell afterwards so the points and
     * render reflect it.
     */
    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public double getLengthA() {
        return lengthA;
    }

    public double getLengthB() {
        return lengthB;
    }

    public double getLengthC() {
        return lengthC;
    }

    public void setLengthA(double lengthA) {
        this.lengthA = lengthA;
    }

    public void setLengthB(double lengthB) {
        this.lengthB = lengthB;
    }

    public void setLengthC(double lengthC) {
        this.lengthC = lengthC;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void setBeta(double beta) {
        this.beta = beta;
    }

    public void setGamma(double gamma) {
        this.gamma = gamma;
    }

    /**
     * Returns the live field, so changes made through it alter this cell's geometry.
     */
    public Point3Df getPointA() {
        return pointA;
    }

    public Point3Df getPointB() {
        return pointB;
    }

    public Point3Df getPointC() {
        return pointC;
    }

    @Override
    public UnityCell clone()  {
        
        // The copy is rebuilt from lengths and angles, so its points take the standard orientation
        // around a new origin point; points given directly or shifted with movePoints are not
        // carried over.
        UnityCell uc_clone = new UnityCell(this.dimension, this.lengthA, this.lengthB, this.lengthC, this.alpha, this.beta, this.gamma);
        uc_clone.calculateUnityCell();
        
        return uc_clone;
    }
}
