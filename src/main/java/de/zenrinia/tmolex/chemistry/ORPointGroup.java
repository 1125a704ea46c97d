package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.tmolex.ORMath.ORMatrix3D;
import de.zenrinia.tmolex.ORMath.ORVector3D;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * This class collects the symmetry operations of a point group
 * given by its Schoenflies symbol.
 *
 * The generators are stored in generatorList[ i ][ j ], one row per axis
 * (i = 0: z axis, i = 1: x axis, i = 2: rotated axis). An entry is
 * INVERSION, MIRROR, the order of a rotation axis (negative for improper
 * axes) or ICOSAHEDRON.
 *
 * The symmetry operations are stored as ORMatrix3D objects.
 */
public  class ORPointGroup implements Cloneable
{
/** ORPointGroup's name (Schoenflies symbol) like Ci, Cs etc. */
  private String  sfSymbol = new String();
/**    the generator operations, one row per axis
    row 0     z-Direction
    row 1     x-Direction
    row 2     rotated axis  */
  private int[][] generatorList = new int[3][2];
  /**
   * Codes stored in generatorList. Rotation orders are at least 2, so they never collide with
   * INVERSION or MIRROR. ICOSAHEDRON is only tested in column 1 of row 2.
   */
  private static final int INVERSION = -1;
  private static final int MIRROR = 1;
  private static final int ICOSAHEDRON = 230;
        /** the number of all symmetry operations  */
  private int order;
  private static final double d2 = 1/Math.sqrt(2),  // helpful numbers
                              d3 = 1/Math.sqrt(3),
                              d5 = 1/Math.sqrt(5);
  private ArrayList symOps = new ArrayList();
  private ORVector3D    unitvector   = new  ORVector3D();
  private boolean     abelian = false;

  /**
   * Constructor for ORPointGroup
   *
   * sets order to 1 and point group to no symmetry (i.e. <code>c1</code>)
   */
  public ORPointGroup() {
    // init() replaces order with the number of generated matrices, which is 0 for C1.
    order = 1;
    sfSymbol = "C1";
    init();
  }

  /**
   * Constructor for ORPointGroup
   *
   * sets the point groups attributes to the same values as the one
   * that's state was given as parameter
   *
   * @param pg the point group, the point group's state should be
   * copied from
   */
  public ORPointGroup(ORPointGroup pg) {
    // The order copied below is overwritten by init(). pg's symbol must be non-null.
    setSfSymbol(new String(pg.getSfSymbol()));
    order = pg.getOrder();
    init();
  }

  /**
   * Constructor for ORPointGroup
   *
   * Creates point group with according SF symbol. If an empty string
   * is provided, the point group is set to no symmetry
   * (i.e. <code>c1</code>)
   *
   * @param name the point group's Schönflies symbol
   */
  public ORPointGroup(String name) {
    setSfSymbol(name);

    // name must be non-null. Only the exact empty string maps to C1.
    if(name.equals(""))
      setSfSymbol("C1");

    init();
  }

  /**
   * Initializes (internal) ORPointGroup object
   *
   * Initialization parameters are
   * <ul>
   *   <li><code>generatorList</code></li>
   *   <li><code>symOps</code> matrices</li>
   * </ul>
   */
  private void init() {
    // generatorList must be filled before the operations are built from it. symOps is appended to,
    // so init() runs only on a fresh object.
    createGenerators(sfSymbol);
    createSymmetryOperations();
  }


  /**
   * Sets order of point group
   *
   * @param ord the point group's new order
   */
  public void setOrder(int ord) {
    order = ord;
  }

  /**
   * Returns order of point group
   *
   * @return the point group's order
   */
  public int getOrder() {
    return order;
  }

  /**
   * Sets point group
   *
   * @param name the point group's new Schönflies symbol
   */
  public void setSfSymbol(String name) {
    sfSymbol = name;
  }

  /**
   * Returns Schönflies symbol of point group
   *
   * @return the point group's Schönflies symbol
   */
  public String getSfSymbol() {
    return sfSymbol;
  }

  /**
   * Returns a symmetry operation of the point group
   *
   * @param i index
   *
   * @return the symmetry operation at index i
   */
  public ORMatrix3D getSymOp(int i) {
    // Valid indices are 0 to order-1. The identity is not in the list.
    return (ORMatrix3D) symOps.get(i);
  }


  /**
   * Returns point group's reference vector
   *
   * @return the point group's reference vector
   */
  public ORVector3D getUnitVector() {
    // Returns the live vector, not a copy.
    return unitvector;
  }


  /**
   * Determines if point group id Abelian or not
   *
   * @return <code>true</code> if point group is Abelian,
   * <code>false</code> otherwise
   */
  public boolean isAbelian() {
    return abelian;
  }



  /**
   * Creates symmetry operations
   *
   * The symmetry operations are collected in the list
   * <code>symOps</code> and the order of the group is computed
   * subsequently.
   */
  private void createSymmetryOperations() {
    // order counts only the produced matrices, so the identity is excluded. For example, C3 gives
    // 2 and Ci gives 1.
    ArrayList genList = getGenerators();
    setOrder(genList.size());

    for(int i = 0; i < genList.size(); i++)
    symOps.add(genList.get(i));
  }


  /**
   * Returns a list of generators
   *
   * @return list of all symmetry operations of the point group
   */
  public ArrayList getGenerators() {
    // Builds a new list on every call. Row 0 acts about z, row 1 about x, and row 2 about y inside
    // a tilted frame.
    ArrayList genList = new ArrayList();
    // atan(1/sqrt(2)) is about 35.26 degrees, the tilt used together with a 45 degree turn about z
    // for row 2.
    double phiy = Math.atan(d2);
    for (int i =0;i<3;i++) {
      int direction = (i-1);
      if (i == 0) direction = 2;
        for (int j=0;j<2;j++) {
          if (generatorList[i][j]==INVERSION) {
            ORMatrix3D genMat = new ORMatrix3D();
            genMat.setInversion();
            genList.add(genMat);
          }
          if (generatorList[i][j]==MIRROR) {
            ORMatrix3D genMat = new ORMatrix3D();
            // A mirror in row 2 is wrapped between opposite 45 degree rotations about z.
            if (i==2) genMat.rotate(0,0,-Math.PI/4);
            genMat.mirror(direction);
            if (i==2) genMat.rotate(0,0,Math.PI/4);
            genList.add(genMat);
          }
        }
      int rotAxis = Math.abs(generatorList[i][0]);
      if (rotAxis>=2) {
        int totalRotAxis=rotAxis;
        // An odd improper order n yields 2n-1 matrices. For example, -3 gives k = 1..5: odd k
        // carry the inversion, and angles repeat after k = 3.
        if (generatorList[i][0]<0 &&
            Math.IEEEremainder(rotAxis,2) != 0.0) // improper axes of odd order
          totalRotAxis=2*rotAxis;                 // need twice as many operations
        for (int k=1;k<totalRotAxis;k++) {
          ORMatrix3D genMat = new ORMatrix3D();
          if (generatorList[i][0]<0) {
            // For a negative order, odd k get the inversion before rotation. For -4 this gives
            // inversion on k = 1 and 3.
            if ( Math.abs((int)Math.IEEEremainder(k,2))==1)
              genMat.setInversion();
          }
          double[] phi = new double[3];
          // The angle uses rotAxis, not totalRotAxis. For n = 3, k = 4 gives 8*pi/3, which equals
          // 2*pi/3 without inversion.
          phi[direction] = 2.0*k*Math.PI/rotAxis;
          double phixicosa = Math.PI/2 - Math.asin(d3*Math.sqrt(2*(1-d5)));
          double phizicosa = 0.0;
          // Row 2 rotations are conjugated into the tilted frame. For ICOSAHEDRON the z part is
          // zero, so only the x tilt acts.
          if (i == 2) {
            if (generatorList[i][1] == ICOSAHEDRON) {
              genMat.rotate(0.0,0.0,phizicosa);
              genMat.rotate(phixicosa,0.0,0.0);
            } else {
              genMat.rotate(0.0,0.0,Math.PI/4);
              genMat.rotate(phiy,0.0,0.0);
            }
          }
          genMat.rotate(phi[0],phi[1],phi[2]);
          if (i == 2) {
            if (generatorList[i][1] == ICOSAHEDRON) {
              genMat.rotate(-phixicosa,0.0,0.0);
              genMat.rotate(0.0,0.0,-phizicosa);
            } else {
              genMat.rotate(-phiy,0.0,0.0);
              genMat.rotate(0.0,0.0,-Math.PI/4);
            }
          }
            genList.add(genMat);

        }
      }
    }
    return genList;
  }



  /**
   * Compares name
   *
   * @param name the point group's name to compare with
   *
   * @return true if name and Schönflies symbol are the same, false otherwise
   */
  public boolean checkName(String name) {
    // Comparison ignores case and surrounding spaces. name must be non-null.
    return (sfSymbol.equalsIgnoreCase(name.trim()));
  }


  /**
   * Sets up information on special generator arrangements
   *
   * @param name the point group's name
   */
  private void createGenerators(String name) {
    // The default is reset on every call before the branches below.
    unitvector.setPoint(new double[]{d2,0.0,d2});
    String[]  letter = new String[3];

    for (int i=0;i<3;i++)
      letter[i] = new String("");
    // Names longer than three characters throw ArrayIndexOutOfBoundsException. Missing letters
    // stay "".
    for (int i=0;i<name.length() ;i++) {
       letter[i] = name.substring(i,i+1).toLowerCase();
    }
    setAbelian(letter);
    if (letter[0].equals("q")) {
      generatorList[2][0] = 3;
      return;
    }
    if (letter[1].equals("1")) {
      unitvector.setPoint(new double[] {0.0,0.0,0.0});
       return;
    } else if (letter[1].equals("i")) {
      generatorList[0][0] = INVERSION;
      unitvector.setPoint(new double[] {d3,d3,d3});
      return;
    } else if (letter[1].equals("s")) {
      generatorList[0][0] = MIRROR;
      unitvector.setPoint(new double[] {0.0,0.0,1.0});
      return;
    } else if (letter[0].equals("s")) {
      // letter[1] must be a digit. The order is halved unless it is divisible by 4, so S4 gives -4
      // and S6 gives -3.
      int val = -(new Integer(letter[1])).intValue();
      if (Math.IEEEremainder(val,4.0)!=0.0 ) val = val/2;
      generatorList[0][0] = val;
      unitvector.setPoint(new double[] {d2,0.0,d2});
      return;
    } else if (letter[0].equals("o") ) {
      unitvector.setPoint(new double[] {d3,d3,d3});
      if (letter[1].equals("h") ) {
        generatorList[0][0] = MIRROR;
        generatorList[2][0] = -3;
        generatorList[2][1] = 1;
      } else {
        generatorList[0][0] = 4;
        generatorList[1][0] = 2;
        generatorList[2][0] = 3;
      }
      return;
    } else if (letter[0].equals("t")) {
      unitvector.setPoint(new double[] {d3,d3,d3});
      if (letter[1].equals("d") ) {
        generatorList[0][0] = -4;
        generatorList[2][0] = 3;
        generatorList[2][1] = 1;
      } else if (letter[1].equals("h")) {
        generatorList[0][0] = MIRROR;
        generatorList[2][0] = -3;
      } else {
        generatorList[0][0] = 2;
        generatorList[2][0] = 3;
      }
      return;
    } else if (letter[0].equals("i")) {
      unitvector.setPoint(new double[] {0.0,0.0,1.0});
      // INVERSION - 4 is -5, an odd improper order, giving 9 matrices.
      generatorList[0][0] = INVERSION -4;
      generatorList[1][0] = 2;
      generatorList[2][0] = -3;
      generatorList[2][1] = ICOSAHEDRON;
      if (letter[1].equals("h")) {
        generatorList[1][1] = MIRROR;
      } else {
        generatorList[0][0] = 5;
        generatorList[2][0] = 3;
      }
      return;
    }

    // Reached only for other symbols. letter[1] must be a single digit, or NumberFormatException
    // is thrown.
    generatorList[0][0]  = (new Integer(letter[1])).intValue();
    if (letter[0].equals("d")) {
      generatorList[1][0] = 2;
    }

    if (letter[2].equals("h"))
    {
      generatorList[0][1] = MIRROR;
    }
    if (letter[2].equals("v"))
    {
      generatorList[1][0] = MIRROR;
    }
    if (letter[2].equals("i") )
    {
       // The "i" and "d" suffixes make the main axis improper.
       generatorList[0][0] = -generatorList[0][0];
    }
    if (letter[2].equals("d") )
    {
      generatorList[0][0] = -generatorList[0][0];
      if (Math.IEEEremainder(generatorList[0][0],2.0) == 0.0) generatorList[0][0] *= 2;
      generatorList[1][0] = MIRROR;
    }
    if (letter[1].equals("d"))
    {
      if (letter[2].equals("")) generatorList[1][0] = 2;
      if (letter[2].equals("h")) generatorList[1][0] = MIRROR;
    }

    if (letter[0].equals("c") && letter[2].equals("") )
    {
      unitvector.setPoint(new double[] {1.0,0.0,0.0});
    }
    if (letter[0].equals("d") ) {
      // alpha is pi/(2n). For D3, alpha = pi/6, giving about (0.612, 0.354, 0.707).
      // For Dnd the doubled improper order is not used here, so alpha stays pi/(2n), negated.
      double alpha = Math.PI/(2.0 * (letter[2].equals("d") ? -(new Integer(letter[1])).intValue() : generatorList[0][0]));
      double x = d2*Math.cos(alpha);
      double y = d2*Math.sin(alpha);
      unitvector.setPoint(new double[] {x,y,d2});
    }
  }


  /**
   * Sets <code>abelian</code> flag
   *
   * @param letter array of strings containing the individual characters
   * in the Schönflies symbol
   */
  private void setAbelian(String[] letter) {

    // S groups, C groups other than Cnv, and groups with n = 1 or 2 count as Abelian. Dnd is never
    // Abelian.
    abelian = false;
    if (letter[0].equals("s"))
    {
      abelian = true;
      return;
    }
    if (letter[1].equals("1") || letter[1].equals("2"))
    {
      if (letter[0].equals("d") && letter[2].equals("d")) abelian = false;
      else
        abelian = true;
    }
    else {
      if (letter[0].equals("c") && !letter[2].equals("v"))
      {
        abelian = true;
        return;
      }
    }
  }


  /**
   * Copying (cloning) of ORPointGroup object
   *
   * @return object's clone
   */
  @Override
  public ORPointGroup clone() {
    try {
      ORPointGroup clonedPointGroup = (ORPointGroup)super.clone();

      /*---------------------*
       *  generatorList        *
       *---------------------*/
      clonedPointGroup.generatorList = generatorList.clone();

      /*--------------------*
       *  symOps / ArrayList   *
       *--------------------*/

      clonedPointGroup.symOps = new ArrayList();
      // Each matrix is cloned, so the copies do not share operations with the original.
      for(Object matrix: symOps)
        clonedPointGroup.symOps.add(((ORMatrix3D) matrix).clone());

      /*-------------------------*
       *  unitvector / Vector3D  *
       *-------------------------*/
      clonedPointGroup.unitvector = unitvector.clone();

      /*-----------------------*
       *  sfSymbol / String    *
       *-----------------------*/
      clonedPointGroup.sfSymbol = new String(sfSymbol);

      return clonedPointGroup;
    } catch(CloneNotSupportedException ce) {
      CbLog.getErrorLogger().log(Level.WARNING,
				 ce.getMessage(),
				 ce);
      // should not happen, since class is Cloneable
      throw new InternalError();
    }
  }
}
