/*
 * Loads a wireframe made of vertex groups from a line-oriented text stream and paints it with
 * Java2D. The stream constructor turns keyword lines into two point sets (v and vs) and two edge
 * sets (f/fo/l and ls). It splits points into groups at each change line and records each group's
 * size and name. Edges are stored as packed index pairs in growable arrays; compress sorts and
 * dedupes them, and paint relies on that sorted order to find the corner points. paint projects
 * points through mat into cached integer arrays, then draws the outline, grid, group-coloured
 * lines and dots, a composition readout for the point near pos, and a legend, as the boolean flags
 * select.
 */
package jp.co.cyroro.cosmo.mDGViewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds both the parsed geometry and the drawing options; every setter only stores a value, and
 * its effect shows on the next paint call.
 */
class Model3D {
  /**
   * The first entry counts points read before the first change line, which paint draws as the
   * outline, so this list ends with one entry more than names.
   */
  Vector group = new Vector(); // vertex counts per phase
  Vector sgroup = new Vector(); // slope vertex counts per phase
  Vector names = new Vector(); // names of phase

  /**
   * Number of f lines read; paint treats a value above 1 as the four-corner layout with four
   * labels and a four-part composition, and anything else as the three-corner layout.
   */
  int dim = 0;
  float xmin, xmax, ymin, ymax, zmin, zmax;
  private String[] LABELS = { "(1)", "(2)", "(3)", "(4)" };

  Model3D() {
    mat = new Matrix3D();
    // Forces '.' as the decimal separator of df, which its field initializer has already built, so
    // composition readouts print like 0.2500 whatever the default locale uses.
    DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
    symbols.setDecimalSeparator('.');
    df.setDecimalFormatSymbols(symbols);
  }

  Model3D(InputStream is) throws IOException, FileFormatException {
    this();
    // '#' starts a comment to end of line, and newlines come back as '\n' tokens so each keyword
    // line can be checked for its end; numbers arrive in nval as doubles.
    StreamTokenizer st = new StreamTokenizer(new BufferedReader(new InputStreamReader(is)));

    st.eolIsSignificant(true);
    st.commentChar('#');
    int counter = 0;
    int scounter = 0;
    // Reads one keyword line per pass. Any token that cannot start a line ends the loop early, and
    // the check after the loop turns that into a FileFormatException.
    label: for (;;) {
      switch (st.nextToken()) {
      case StreamTokenizer.TT_EOF:
        break label;
      case StreamTokenizer.TT_EOL:
        break;
      case StreamTokenizer.TT_WORD:
        if ("change".equals(st.sval)) {
          // Closes the previous group: the counts of v and vs lines since the last change line, or
          // since the start, are stored before the counters reset.
          group.add(new Integer(counter));
          sgroup.add(new Integer(scounter));
          StringBuffer phaseName = new StringBuffer();
          // A name starting with a number takes three tokens, so "change 2 alpha beta" gives "2.0
          // alpha (beta)"; otherwise the single word is the name.
          if (st.nextToken() == StreamTokenizer.TT_NUMBER) {
            phaseName.append(String.valueOf(st.nval) + " ");
            st.nextToken();
            phaseName.append(st.sval);
            st.nextToken();
            phaseName.append(" (" + st.sval + ")");
          } else {
            phaseName.append(st.sval);
          }
          names.add(phaseName.toString());
          counter = 0;
          scounter = 0;
        } else if ("v".equals(st.sval)) {
          double x = 0, y = 0, z = 0;
          // Missing coordinates stay 0, so "v 1 2" adds (1, 2, 0); values are narrowed from double
          // to float.
          if ((st.nextToken()) == StreamTokenizer.TT_NUMBER) {
            x = st.nval;
            if ((st.nextToken()) == StreamTokenizer.TT_NUMBER) {
              y = st.nval;
              if ((st.nextToken()) == StreamTokenizer.TT_NUMBER)
                z = st.nval;
            }
          }
          addVert((float)x, (float)y, (float)z);
          counter++;
          // Skips any extra tokens so the next pass starts on a fresh line; if the line ended
          // before three numbers were read, ttype is already '\n' and nothing is skipped.
          while (st.ttype != '\n' && st.ttype != StreamTokenizer.TT_EOF)
            st.nextToken();
        } else if ("vs".equals(st.sval)) {
          double x = 0, y = 0, z = 0;
          if ((st.nextToken()) == StreamTokenizer.TT_NUMBER) {
            x = st.nval;
            if ((st.nextToken()) == StreamTokenizer.TT_NUMBER) {
              y = st.nval;
              if ((st.nextToken()) == StreamTokenizer.TT_NUMBER)
                z = st.nval;
            }
          }
          addSVert((float)x, (float)y, (float)z);
          scounter++;
          while (st.ttype != '\n' && st.ttype != StreamTokenizer.TT_EOF)
            st.nextToken();
        } else if ("f".equals(st.sval) || "fo".equals(st.sval) || "l".equals(st.sval)) {
          // Only f lines raise dim; fo and l lines add the same edges without changing the layout
          // choice.
          if ("f".equals(st.sval)) {
            dim++;
          }
          {
            int start = -1;
            int prev = -1;
            int n = -1;
            do {
              // Indices are 1-based in the stream. Each number joins the previous one, and the
              // closing edge joins the first to the last: "f 1 2 3" adds (0,1), (1,2) and (0,2). A
              // two-index line such as "l 1 2" adds (0,1) twice, a duplicate that compress
              // collapses.
              while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
                n = (int)st.nval;
                if (prev >= 0) {
                  add(prev - 1, n - 1);
                }
                if (start < 0)
                  start = n;
                prev = n;
              }
              // When a '/' follows the numbers, the token right after it is consumed and not used
              // as an index, then index reading resumes.
              if (st.ttype != '/')
                break;
              st.nextToken();
            } while (true);
            if (start >= 0) {
              add(start - 1, prev - 1);
            }
            // The line must end with a newline; on any other token parsing stops, and the check
            // after the loop throws unless the stream is exhausted.
            if (st.ttype != '\n')
              break label;
          }
        } else if ("ls".equals(st.sval)) {
          {
            // Same polyline rule as the f/fo/l case, but the indices refer to vs points and the
            // edges go to scon.
            int start = -1;
            int prev = -1;
            int n = -1;
            do {
              while (st.nextToken() == StreamTokenizer.TT_NUMBER) {
                n = (int)st.nval;
                if (prev >= 0) {
                  sadd(prev - 1, n - 1);
                }
                if (start < 0)
                  start = n;
                prev = n;
              }
              if (st.ttype != '/')
                break;
              st.nextToken();
            } while (true);
            if (start >= 0) {
              sadd(start - 1, prev - 1);
            }
            if (st.ttype != '\n')
              break label;
          }
        } else {
          // Unknown keywords are skipped up to the end of their line, so other record types in the
          // stream are ignored.
          do {
            int ttype = st.nextToken();
            if (ttype == '\n' || ttype == StreamTokenizer.TT_EOF) {
              break;
            }
          } while (true);
        }
        break;
      // A line starting with a number, a quoted string or any ordinary character stops parsing
      // here, which leads to the FileFormatException below.
      default:
        break label;
      }
    }
    // Records the counts of the last group, which has no change line after it.
    group.add(new Integer(counter));
    sgroup.add(new Integer(scounter));
    is.close();
    // ttype is TT_EOF only when the stream was read to its end, so every early stop reports the
    // tokenizer state in the exception.
    if (st.ttype != StreamTokenizer.TT_EOF)
      throw new FileFormatException(st.toString());
  }

  /**
   * vert holds nvert model points as x,y,z triples with room for maxvert points; tvert holds three
   * ints per point from mat.transform, which paint reads as screen x, screen y and a grey index.
   */
  int nvert, maxvert;
  float vert[];
  float svert[];
  int tvert[];
  int stvert[];
  /**
   * svert, stvert, nsvert and maxsvert play the same roles for the vs point set.
   */
  int nsvert, maxsvert;
  /**
   * While set, transform and stransform skip recomputation and paint reuses the cached integer
   * arrays.
   */
  boolean transformed, stransformed;

  /**
   * Appends a point and returns its 0-based index. Capacity starts at 100 points and doubles when
   * full, copying the old triples: the 101st point grows the buffer from 300 to 600 floats.
   */
  int addVert(float x, float y, float z) {
    int i = nvert;
    if (i >= maxvert) {
      if (vert == null) {
        maxvert = 100;
        vert = new float[maxvert * 3];
      } else {
        float nv[];

        maxvert <<= 1;
        nv = new float[maxvert * 3];
        System.arraycopy(vert, 0, nv, 0, vert.length);
        vert = nv;
      }
    }
    i *= 3;
    vert[i] = x;
    vert[i + 1] = y;
    vert[i + 2] = z;
    return nvert++;
  }

  /**
   * Same growth rule as addVert for the vs point set; the returned index is what ls lines refer
   * to, 1-based in the stream.
   */
  int addSVert(float x, float y, float z) {
    int i = nsvert;
    if (i >= maxsvert) {
      if (svert == null) {
        maxsvert = 100;
        svert = new float[maxsvert * 3];
      } else {
        float nv[];

        maxsvert <<= 1;
        nv = new float[maxsvert * 3];
        System.arraycopy(svert, 0, nv, 0, svert.length);
        svert = nv;
      }
    }
    i *= 3;
    svert[i] = x;
    svert[i + 1] = y;
    svert[i + 2] = z;
    return nsvert++;
  }

  /**
   * con holds ncon edges, each two point indices packed as lower<<16 | higher, so sorting the ints
   * orders edges by lower end, then by higher end.
   */
  int ncon, maxcon;
  int con[];

  /**
   * Edges naming a point not yet added are dropped, so an f or l line must come after the v lines
   * it uses. Each index must fit in 16 bits: edge (3,1) is swapped to (1,3) and stored as 1<<16|3
   * = 65539.
   */
  void add(int p1, int p2) {
    int i = ncon;
    if (p1 >= nvert || p2 >= nvert)
      return;
    if (i >= maxcon) {
      if (con == null) {
        maxcon = 100;
        con = new int[maxcon];
      } else {
        int nv[];

        maxcon <<= 1;
        nv = new int[maxcon];
        System.arraycopy(con, 0, nv, 0, con.length);
        con = nv;
      }
    }
    if (p1 > p2) {
      int t = p1;
      p1 = p2;
      p2 = t;
    }
    con[i] = p1 << 16 | p2;
    ncon = i + 1;
  }

  int nscon, maxscon;
  int scon[];

  /**
   * Same as add, but checks indices against nsvert and stores into scon.
   */
  void sadd(int p1, int p2) {
    int i = nscon;
    if (p1 >= nsvert || p2 >= nsvert)
      return;
    if (i >= maxscon) {
      if (scon == null) {
        maxscon = 100;
        scon = new int[maxscon];
      } else {
        int nv[];

        maxscon <<= 1;
        nv = new int[maxscon];
        System.arraycopy(scon, 0, nv, 0, scon.length);
        scon = nv;
      }
    }
    if (p1 > p2) {
      int t = p1;
      p1 = p2;
      p2 = t;
    }
    scon[i] = p1 << 16 | p2;
    nscon = i + 1;
  }

  Matrix3D mat;

  /**
   * Runs mat.transform only when the cache is stale and there are points; tvert is reallocated
   * only if too small, so it may be longer than nvert*3.
   */
  void transform() {
    if (!transformed) {
      if (nvert > 0) {
        if (tvert == null || tvert.length < nvert * 3)
          tvert = new int[nvert * 3];
        mat.transform(vert, tvert, nvert);
        transformed = true;
      }
    }
  }

  /**
   * Slope-point counterpart of transform, filling stvert from svert.
   */
  void stransform() {
    if (!stransformed) {
      if (nsvert > 0) {
        if (stvert == null || stvert.length < nsvert * 3)
          stvert = new int[nsvert * 3];
        mat.transform(svert, stvert, nsvert);
        stransformed = true;
      }
    }
  }

  /**
   * Sorts a[left..right] in place in ascending order with middle-element partitioning; an empty or
   * one-element range returns at once, which is how compress copes with ncon of 0 or 1.
   */
  private void quickSort(int a[], int left, int right) {
    // left and right are the inclusive bounds of the subarray
    int leftIndex = left;
    int rightIndex = right;
    if (right > left) { // only do something if there are at least 2 elements
      int partionElement = a[(left + right) / 2]; // middle element as pivot
      // Partition around the pivot.
      while (leftIndex <= rightIndex) {
        // find leftmost element that should be on the right
        while (leftIndex < right && a[leftIndex] < partionElement) {
          leftIndex++;
        }
        // find rightmost element that should be on the left
        while (rightIndex > left && a[rightIndex] > partionElement) {
          rightIndex--;
        }
        if (leftIndex <= rightIndex) { // indexes have not crossed over, swap
          swap(a, leftIndex, rightIndex);
          leftIndex++;
          rightIndex--;
        }
      }
      // all indexes <= rightIndex have values <= pivot;
      // all indexes >= leftIndex have values >= pivot
      if (left < rightIndex)
        quickSort(a, left, rightIndex); // sort left subarray
      if (leftIndex < right)
        quickSort(a, leftIndex, right); // sort right subarray
    }
  }

  // swap two elements selected
  private void swap(int a[], int i, int j) {
    int temp;
    temp = a[i];
    a[i] = a[j];
    a[j] = temp;
  }

  /**
   * Sorts the edges, then keeps each value that differs from the one before, compacting in place:
   * [5, 3, 5, 9] becomes [3, 5, 9] and ncon drops from 4 to 3. Slots past the new ncon keep old
   * values. The -1 start value cannot equal an edge packed from non-negative indices.
   */
  void compress() {
    int limit = ncon;
    int c[] = con;
    quickSort(con, 0, ncon - 1);
    int pp1;
    int d = 0;
    pp1 = -1;
    for (int i = 0; i < limit; i++) {
      int p1 = c[i];
      if (pp1 != p1) {
        c[d++] = p1;
      }
      pp1 = p1;
    }
    ncon = d;
  }

  /**
   * Same sort-and-dedupe pass for scon and nscon.
   */
  void scompress() {
    int limit = nscon;
    int sc[] = scon;
    quickSort(scon, 0, nscon - 1);
    int pp1;
    int d = 0;
    pp1 = -1;
    for (int i = 0; i < limit; i++) {
      int p1 = sc[i];
      if (pp1 != p1) {
        sc[d++] = p1;
      }
      pp1 = p1;
    }
    nscon = d;
  }

  /**
   * Sixteen greys shared by all instances, built by the first paint call that has points.
   */
  static Color gr[];
  DecimalFormat df = new DecimalFormat("0.0000");
  
  /**
   * Draws the model into g in a fixed order: projection of both point sets, corner labels and, in
   * the three-corner case, a grid; then each edge with its colour, line style, dots and optional
   * readout; then slope edges and the legend. Nothing is drawn unless there are points and edges.
   */
  void paint(Graphics g) {
    // Offsets (index*3) of points whose composition has been written during this call; used to
    // avoid repeated readouts and to stack text 12 px per readout.
    Vector pointer = new Vector();
    Graphics2D g2 = ((Graphics2D)g);
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    BasicStroke wideStroke = new BasicStroke(1.0f);
    g2.setStroke(wideStroke);
    // range[k] is the first point index of group k, from running sums of group sizes: sizes [6, 4,
    // 4] give range [0, 6, 10, 14], so group 1 covers points 6 to 9.
    int range[] = new int[group.size() + 1];
    int srange[] = new int[sgroup.size() + 1];
    range[0] = 0;
    srange[0] = 0;
    int sum = 0;
    for (int i = 0; i < group.size(); i++) {
      Integer count = (Integer)group.get(i);
      sum += count.intValue();
      range[i + 1] = sum;
    }
    sum = 0;
    for (int i = 0; i < sgroup.size(); i++) {
      Integer count = (Integer)sgroup.get(i);
      sum += count.intValue();
      srange[i + 1] = sum;
    }
    Vector slope = new Vector();
    Vector lslope = new Vector();
    Hashtable hash = new Hashtable();
    // One colour per named group. The colours cycle through three families by i % 3, each fading
    // by 255/gradation per step: with 4 groups gradation is 2, so group 0 gets (128,180,0) and
    // group 3 gets (0,180,0).
    Color colors[] = new Color[range.length - 2];
    int gradation = colors.length / 3 + 1;
    int red = 1;
    int green = 1;
    int blue = 1;
    for (int i = 0; i < colors.length; i++) {
      int remain = i - (i / 3) * 3;
      switch (remain) {
      case 0:
        colors[i] = new Color(255 - 255 * red / gradation, 180, 0);
        red++;
        break;
      case 1:
        colors[i] = new Color(0, 255 - 255 * green / gradation, 255);
        green++;
        break;
      case 2:
        colors[i] = new Color(255, 0, 255 - 255 * blue / gradation);
        blue++;
        break;
      }
    }
    
    if (vert != null && nvert > 0) {
      transform();
      stransform();

      if (gr == null) {
        // Greys fall from 170 at index 0 to 0 at index 15 along a power curve, so low indices stay
        // light longer.
        gr = new Color[16];
        for (int i = 0; i < 16; i++) {
          int n = (int)(170 * (1 - Math.pow(i / (double)(16 - 1), 2.3)));
          gr[i] = new Color(n, n, n);
        }
      }

      int lg = 0;
      int lim = ncon;
      int slim = nscon;
      int c[] = con;
      int v[] = tvert;
      int sc[] = scon;
      int sv[] = stvert;

      if (lim > 0 && nvert > 0) {
        g2.setColor(new Color(0, 0, 0));
        g2.setFont(new Font("Dialog", Font.BOLD, 14));        
        float v0[] = null, v1[] =null, v2[] = null, v3[] = null;
        // v0 to v3 are unit direction vectors used only by the composition readout below. In the
        // three-corner case they point 120 degrees apart in the x-y plane: (0,1), (0.866,-0.5) and
        // (-0.866,-0.5).
        if (dim > 1) {
          v0 = new float[] { (float)0.0, (float)1.0, (float)0.0 };
          double rot1 = -1.911135530933791;
          // v1 is v0 turned by rot1 within the x-y plane; v2 and v3 are v1 turned by -rot2 and
          // +rot2 about the y axis, keeping its y.
          v1 = new float[] { (float)(v0[0] * Math.cos(rot1) + v0[1] * Math.sin(rot1)),
              (float)(v0[0] * (-1) * Math.sin(rot1) + v0[1] * Math.cos(rot1)),
              (float)(1.0 * v0[2]) };

          double rot2 = -2.0943951023931953;
          v2 = new float[] { (float)(v1[0] * Math.cos(rot2) + v1[2] * Math.sin(rot2)),
              (float)(1.0 * v1[1]),
              (float)(v1[0] * (-1) * Math.sin(rot2) + v1[2] * Math.cos(rot2)) };

          rot2 = 2.0943951023931953;
          v3 = new float[] { (float)(v1[0] * Math.cos(rot2) + v1[2] * Math.sin(rot2)),
              (float)(1.0 * v1[1]),
              (float)(v1[0] * (-1) * Math.sin(rot2) + v1[2] * Math.cos(rot2)) };
        }else{
        	v0 = new float[] { (float)0.0, (float)1.0, (float)0.0 };
	        v1 = new float[] { (float)(0.5*Math.sqrt(3)), (float)(-0.5), (float)(0.0) };
	        v2 = new float[] { (float)(-0.5*Math.sqrt(3)), (float)(-0.5), (float)(0.0) };
        }
        
        // screen positions of the pure component vertices
        int labelPos[][] = new int[4][2]; // labelPos[4][2] ::: [vertex#][x,y]
        // Assumes con is sorted, as compress leaves it, so the first edges start at vertex 0: c[0]
        // gives vertices 0 and 1, and the upper ends of c[1] and c[2] give the next corners. For a
        // tetrahedron the first edges are (0,1), (0,2) and (0,3). In the triangle case c[2] is
        // (1,2), so labelPos[3] repeats vertex 2 and is not used.
        labelPos[0][0] = v[(c[0] >> 16 & 0xffff) * 3];    // Vertex 1
        labelPos[0][1] = v[(c[0] >> 16 & 0xffff) * 3 + 1];
        labelPos[1][0] = v[(c[0] & 0xffff) * 3];           // Vertex 2
        labelPos[1][1] = v[(c[0] & 0xffff) * 3 + 1];
        labelPos[2][0] = v[(c[1] & 0xffff) * 3];           // Vertex 3
        labelPos[2][1] = v[(c[1] & 0xffff) * 3 + 1];
        labelPos[3][0] = v[(c[2] & 0xffff) * 3];           // Vertex 4
        labelPos[3][1] = v[(c[2] & 0xffff) * 3 + 1];
        
        // For each corner, (x, y) starts as the sum of the vectors from that corner to the others;
        // the label is then drawn on the opposite side, away from the figure.
        if (dim > 1) {
          // 4 phase case
          int x1 = labelPos[1][0] + labelPos[2][0] + labelPos[3][0] - 3 * labelPos[0][0];
          int y1 = labelPos[1][1] + labelPos[2][1] + labelPos[3][1] - 3 * labelPos[0][1];
          // 2nd vertex
          int x2 = labelPos[0][0] + labelPos[2][0] + labelPos[3][0] - 3 * labelPos[1][0];
          int y2 = labelPos[0][1] + labelPos[2][1] + labelPos[3][1] - 3 * labelPos[1][1];
          // 3rd vertex
          int x3 = labelPos[1][0] + labelPos[0][0] + labelPos[3][0] - 3 * labelPos[2][0];
          int y3 = labelPos[1][1] + labelPos[0][1] + labelPos[3][1] - 3 * labelPos[2][1];
          // 4th vertex
          int x4 = labelPos[1][0] + labelPos[2][0] + labelPos[0][0] - 3 * labelPos[3][0];
          int y4 = labelPos[1][1] + labelPos[2][1] + labelPos[0][1] - 3 * labelPos[3][1];
          
          // Each offset is rescaled to about 13 px (5 * 2.6) and shifted 7 px in x: an offset of
          // (30, 40) has length 50 and becomes (8 + 7, 10) = (15, 10), subtracted from the corner
          // position.
          double length1 = Math.sqrt((x1 * x1) + (y1 * y1)) / 2.6;
          x1 = (int) (Math.round((5.0 * x1) / length1)) + 7;
          y1 = (int) (Math.round((5.0 * y1) / length1));

          double length2 = Math.sqrt((x2 * x2) + (y2 * y2)) / 2.6;
          x2 = (int) (Math.round((5.0 * x2) / length2)) + 7;
          y2 = (int) (Math.round((5.0 * y2) / length2));

          double length3 = Math.sqrt((x3 * x3) + (y3 * y3)) / 2.6;
          x3 = (int) (Math.round((5.0 * x3) / length3)) + 7;
          y3 = (int) (Math.round((5.0 * y3) / length3));

          double length4 = Math.sqrt((x4 * x4) + (y4 * y4)) / 2.6;
          x4 = (int) (Math.round((5.0 * x4) / length4)) + 7;
          y4 = (int) (Math.round((5.0 * y4) / length4));

          // write values
          g2.drawString(LABELS[0], labelPos[0][0] - x1, labelPos[0][1] - y1);
          // 2nd vertex
          g2.drawString(LABELS[1], labelPos[1][0] - x2, labelPos[1][1] - y2);
          // 3rd vertex
          g2.drawString(LABELS[2], labelPos[2][0] - x3, labelPos[2][1] - y3);
          // 4th vertex
          g2.drawString(LABELS[3], labelPos[3][0] - x4, labelPos[3][1] - y4);
        } // end 4 phase case
        else {
          // 3 phase case
          int x1 = labelPos[1][0] + labelPos[2][0] - 2 * labelPos[0][0];
          int y1 = labelPos[1][1] + labelPos[2][1] - 2 * labelPos[0][1];
          // 2nd vertex
          int x2 = labelPos[0][0] + labelPos[2][0] - 2 * labelPos[1][0];
          int y2 = labelPos[0][1] + labelPos[2][1] - 2 * labelPos[1][1];
          // 3rd vertex
          int x3 = labelPos[1][0] + labelPos[0][0] - 2 * labelPos[2][0];
          int y3 = labelPos[1][1] + labelPos[0][1] - 2 * labelPos[2][1];
          
          // Same 13 px rescaling as the four-corner case, with offsets summed over the other two
          // corners.
          double length1 = Math.sqrt((x1 * x1) + (y1 * y1)) / 2.6;
          x1 = (int) (Math.round((5.0 * x1) / length1)) + 7;
          y1 = (int) (Math.round((5.0 * y1) / length1));

          double length2 = Math.sqrt((x2 * x2) + (y2 * y2)) / 2.6;
          x2 = (int) (Math.round((5.0 * x2) / length2)) + 7;
          y2 = (int) (Math.round((5.0 * y2) / length2));

          double length3 = Math.sqrt((x3 * x3) + (y3 * y3)) / 2.6;
          x3 = (int) (Math.round((5.0 * x3) / length3)) + 7;
          y3 = (int) (Math.round((5.0 * y3) / length3));

          // write values
          g2.drawString(LABELS[0], labelPos[0][0] - x1, labelPos[0][1] - y1);
          g2.drawString(LABELS[1], labelPos[1][0] - x2, labelPos[1][1] - y2);
          g2.drawString(LABELS[2], labelPos[2][0] - x3, labelPos[2][1] - y3);     

          if (grid) {
            // draw grid
            g2.setColor(new Color(200, 200, 200));
            // uv, uv2 and uv3 are the side vectors 0→1, 0→2 and 1→2; each loop pass draws three
            // lines joining the j/10 point on one side to a point on another side, with integer
            // division truncating toward zero.
            int uv[] = getGrid(labelPos[0][0], labelPos[0][1], labelPos[1][0], labelPos[1][1]);
            int uv2[] = getGrid(labelPos[0][0], labelPos[0][1], labelPos[2][0], labelPos[2][1]);
            int uv3[] = getGrid(labelPos[1][0], labelPos[1][1], labelPos[2][0], labelPos[2][1]);
            for(int j=1;j<10;j++){
              g2.drawLine(labelPos[0][0]+uv[0]*j/10,    labelPos[0][1]+uv[1]*j/10, labelPos[1][0]+uv3[0]*(10-j)/10, labelPos[1][1]+uv3[1]*(10-j)/10);
              g2.drawLine(labelPos[0][0]+uv[0]*j/10,    labelPos[0][1]+uv[1]*j/10, labelPos[2][0]-uv2[0]*(10-j)/10, labelPos[2][1]-uv2[1]*(10-j)/10);
              g2.drawLine(labelPos[0][0]+uv2[0]*j/10,    labelPos[0][1]+uv2[1]*j/10, labelPos[2][0]-uv3[0]*(10-j)/10, labelPos[2][1]-uv3[1]*(10-j)/10);
            }
          }
        } // end 3 phase case

        // Each packed edge unpacks into two offsets (index*3) into tvert, with p1 always the lower
        // index.
        for (int i = 0; i < lim; i++) {
          int edge = c[i];
          int p1 = (edge >> 16 & 0xffff) * 3;
          int p2 = (edge & 0xffff) * 3;
          // The grey index is the sum of the two transformed depth values, clamped to 0..15 to fit
          // gr.
          int grey = v[p1 + 2] + v[p2 + 2];
          if (grey < 0)
            grey = 0;
          if (grey > 15)
            grey = 15;
          // lg remembers the last grey set so a repeat skips setColor; the group loop below sets
          // the colour again in any case.
          if (grey != lg) {
            lg = grey;
            g2.setColor(gr[grey]);
          }
          // Points in group j ≥ 1 take colors[j-1]; points in group 0 keep the grey. With a single
          // group this loop does not run.
          for (int j = 1; j < range.length - 1; j++) {
            if (p1 / 3 >= range[j] && p1 / 3 < range[j + 1]) {
              g2.setColor(colors[j - 1]);
              break;
            } else {
              g2.setColor(gr[grey]);
            }
          }

          // Group 0 holds the outline: its edges are always drawn, and in the four-corner case
          // with grid on each gets nine short cross ticks at tenths of its length.
          if (p1/3 < range[1]) { // outline of the diagram
            g2.drawLine(v[p1],v[p1+1],v[p2],v[p2+1]);
            if(grid && dim>1){
              int uv[] = getGrid(v[p1],v[p1+1],v[p2],v[p2+1]);
              // uv[2], uv[3] is the side vector turned 90 degrees, so dividing it by a third of
              // its length gives a tick about 3 px each way: a 90 px side gives leng 30. Sides
              // under 3 px give leng 0, replaced by 50 to avoid dividing by zero.
              int leng = (int)Math.sqrt(uv[2]*uv[2]+uv[3]*uv[3])/3;
              if(leng == 0){
                leng = 50;
              }    
              for(int j=1;j<10;j++){
                g2.drawLine(v[p1]+uv[0]*j/10-uv[2]/leng,    v[p1+1]+uv[1]*j/10-uv[3]/leng,
                            v[p1]+uv[0]*j/10+uv[2]/leng,    v[p1+1]+uv[1]*j/10+uv[3]/leng);
              }
            }
          } else {
             // tie line
             if (Math.abs(p1 - p2) == 3 && tieLine && liquid) {
                   float dash_array[] = { 6.0f, 6.0f };
                   BasicStroke stroke = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE,
                   BasicStroke.JOIN_BEVEL, 0.0f, dash_array, 0.0f);
                   g2.setStroke(stroke);
                   g2.drawLine(v[p1], v[p1 + 1], v[p2], v[p2 + 1]);
                   g2.setStroke(new BasicStroke()); // reset stroke
             }
            // Offsets 6 apart mean points two indices apart. range[range.length / 2] splits groups
            // into a first (liquid) and second (vapor) half: with range [0, 6, 10, 14, 18] the
            // split is range[2] = 10. Each half is drawn only when its flag is set.
            if (Math.abs(p1 - p2) == 6 && line) {
              if (vapor && (p1 / 3) >= range[range.length / 2]) {
                g2.drawLine(v[p1], v[p1 + 1], v[p2], v[p2 + 1]);
              }
              if (liquid && (p1 / 3) < range[range.length / 2]) {
                g2.drawLine(v[p1], v[p1 + 1], v[p2], v[p2 + 1]);
              }
            }
          } 
          
          // Non-outline edges get 6 px dots at both ends when their half is shown.
          if (p1 / 3 >= range[1]) {
            if (vapor && (p1 / 3) >= range[range.length / 2]) {
                g2.fillOval(v[p1] - 3, v[p1 + 1] - 3, 6, 6);
                g2.fillOval(v[p2] - 3, v[p2 + 1] - 3, 6, 6);
              }
            if (liquid && (p1 / 3) < range[range.length / 2] ) { 
                g2.fillOval(v[p1] - 3, v[p1 + 1] - 3, 6, 6);
                g2.fillOval(v[p2] - 3, v[p2 + 1] - 3, 6, 6);
            }
            
          // A vapor readout is skipped when either end is a labelled point or lies one or two
          // indices from one.
          if (vapor && (p1 / 3) >= range[range.length / 2]) {
            boolean flag = true; // skip points whose composition is already shown
            for(int k = 0; k < pointer.size(); k++) {
                Integer num = (Integer) pointer.get(k);
                if(Math.abs(num.intValue() - p1) == 3) {
                    flag = false;
                }
                if(Math.abs(num.intValue() - p1) == 6) {
                    flag = false;
                }
                if(Math.abs(num.intValue() - p1) == 0) {
                    flag = false;
                }
                
                if(Math.abs(num.intValue() - p2) == 3) {
                    flag = false;
                }
                if(Math.abs(num.intValue() - p2) == 6) {
                    flag = false;
                }
                if(Math.abs(num.intValue() - p2) == 0) {
                    flag = false;
                }
            }
              
            if (flag) {
              if (dim > 1) {
                // A readout is written only for an end within 2 px of pos in both screen axes; pos
                // stays at (-1000, -1000) until setPosition is called.
                if (Math.abs(v[p1]-pos[0])<3 && Math.abs(v[p1+1]-pos[1])<3) {
                  // Four-part composition from the model coordinates in vert, not the screen ones:
                  // x1 follows from y alone, x2 from x once x1 is known, x3 averages an estimate
                  // from x and one from z, and x4 is the remainder to 1.
                  float x1 = (vert[(p1 + 1)] - v1[1]) / (v0[1] - v1[1]);
                  float x2 = (((vert[(p1 + 1)] - v0[1] * x1) / v1[1]) * v2[0] - vert[p1])
                    / (v2[0] - v1[0]);
                  float x3 = (((vert[p1] - v1[0] * x2) / v2[0]) + (vert[(p1 + 2)] / v2[2])) / 2;
                  // Negative parts are clamped to 0 after x4 has been derived, so the printed
                  // parts need not sum to 1.
                  float x4 = 1 - x1 - x2 - x3;
                  if (x1 < 0) {
                    x1 = 0;
                  }
                  if (x2 < 0) {
                    x2 = 0;
                  }
                  if (x3 < 0) {
                    x3 = 0;
                  }
                  if (x4 < 0) {
                    x4 = 0;
                  }
                  // Text goes 6 px right of and 6 px above the point, moved down 12 px for each
                  // readout already written in this call.
                  g2.drawString("x1=" + df.format(x1) + ",x2=" + df.format(x2) + ",x3="
                    + df.format(x3) + ",x4=" + df.format(x4), v[p1] + 6,v[p1 + 1] - 6 + pointer.size()*12);
                  pointer.add(new Integer(p1));
                }
                if (Math.abs(v[p2]-pos[0])<3 && Math.abs(v[p2+1]-pos[1])<3) {
                  float x1 = (vert[(p2 + 1)] - v1[1]) / (v0[1] - v1[1]);
                  float x2 = (((vert[(p2 + 1)] - v0[1] * x1) / v1[1]) * v2[0] - vert[p2])
                    / (v2[0] - v1[0]);
                  float x3 = (((vert[p2] - v1[0] * x2) / v2[0]) + (vert[(p2 + 2)] / v2[2])) / 2;
                  float x4 = 1 - x1 - x2 - x3;
                  if (x1 < 0) {
                    x1 = 0;
                  }
                  if (x2 < 0) {
                    x2 = 0;
                  }
                  if (x3 < 0) {
                    x3 = 0;
                  }
                  if (x4 < 0) {
                    x4 = 0;
                  }
                  g2.drawString("x1=" + df.format(x1) + ",x2=" + df.format(x2) + ",x3="
                    + df.format(x3) + ",x4=" + df.format(x4), v[p2] + 6, v[p2 + 1] - 6+ pointer.size()*12);
                  pointer.add(new Integer(p2));
                }
              }else{ // 3 phase
                  // Three-part version: x1 from y, x2 as the mean of an estimate from y and one
                  // from x, x3 the remainder. At the v1 corner (0.866, -0.5), x1 = 0 and both
                  // estimates give 1, so x2 = 1 and x3 = 0.
                  if (Math.abs(v[p1]-pos[0])<3 && Math.abs(v[p1+1]-pos[1])<3) {
                    float x1 = (vert[(p1 + 1)] - v1[1]) / (v0[1] - v1[1]);
                    float x2 = (((vert[(p1 + 1)] - v0[1] * x1) / v1[1]) + (vert[p1] / v1[0])) / 2;
                    float x3 = 1 - x1 - x2;
                    if (x1 < 0) {
                      x1 = 0;
                    }
                    if (x2 < 0) {
                      x2 = 0;
                    }
                    if (x3 < 0) {
                      x3 = 0;
                    }
                    
                    g2.drawString("x1=" + df.format(x1) + ",x2=" + df.format(x2) + ",x3=" + df.format(x3), v[p1] + 6,v[p1 + 1] - 6 + pointer.size()*12);
                    pointer.add(new Integer(p1));
                  }
                  if (Math.abs(v[p2]-pos[0])<3 && Math.abs(v[p2+1]-pos[1])<3) { 
                    float x1 = (vert[(p2 + 1)] - v1[1]) / (v0[1] - v1[1]);
                    float x2 = (((vert[(p2 + 1)] - v0[1] * x1) / v1[1]) + (vert[p2] / v1[0])) / 2;
                    float x3 = 1 - x1 - x2;
                    if (x1 < 0) {
                      x1 = 0;
                    }
                    if (x2 < 0) {
                      x2 = 0;
                    }
                    if (x3 < 0) {
                      x3 = 0;
                    }
                    g2.drawString("x1=" + df.format(x1) + ",x2=" + df.format(x2) + ",x3=" + df.format(x3), v[p2] + 6,v[p2 + 1] - 6 + pointer.size()*12);
                    pointer.add(new Integer(p2));
                  }
              }
            }
          }
          // Unlike the vapor case, a liquid readout is skipped only when an end is exactly a
          // labelled point.
          if (liquid && (p1 / 3) < range[range.length / 2] ) {
            boolean flag = true; // skip points whose composition is already shown
            for(int k = 0; k < pointer.size(); k++) {
                Integer num = (Integer) pointer.get(k);
                if(num.intValue() == p1) {
                    flag = false;
                }
                    if(num.intValue() == p2) {
                        flag = false;
                    }
            }
            
            if (flag) {
              if (dim > 1) {
                if (Math.abs(v[p1]-pos[0])<3 && Math.abs(v[p1+1]-pos[1])<3) {
                  float x1 = (vert[(p1 + 1)] - v1[1]) / (v0[1] - v1[1]);
                  float x2 = (((vert[(p1 + 1)] - v0[1] * x1) / v1[1]) * v2[0] - vert[p1])
                    / (v2[0] - v1[0]);
                  float x3 = (((vert[p1] - v1[0] * x2) / v2[0]) + (vert[(p1 + 2)] / v2[2])) / 2;
                  float x4 = 1 - x1 - x2 - x3;
                  if (x1 < 0) {
                    x1 = 0;
                  }
                  if (x2 < 0) {
                    x2 = 0;
                  }
                  if (x3 < 0) {
                    x3 = 0;
                  }
                  if (x4 < 0) {
                    x4 = 0;
                  }
                  g2.drawString("x1=" + df.format(x1) + ",x2=" + df.format(x2) + ",x3="
                    + df.format(x3) + ",x4=" + df.format(x4), v[p1] + 6, v[p1 + 1] - 6
                    + pointer.size()*12);
                  pointer.add(new Integer(p1));
                }
                if (Math.abs(v[p2]-pos[0])<3 && Math.abs(v[p2+1]-pos[1])<3) {
                  float x1 = (vert[(p2 + 1)] - v1[1]) / (v0[1] - v1[1]);
                  float x2 = (((vert[(p2 + 1)] - v0[1] * x1) / v1[1]) * v2[0] - vert[p2])
                    / (v2[0] - v1[0]);
                  float x3 = (((vert[p2] - v1[0] * x2) / v2[0]) + (vert[(p2 + 2)] / v2[2])) / 2;
                  float x4 = 1 - x1 - x2 - x3;
                  if (x1 < 0) {
                    x1 = 0;
                  }
                  if (x2 < 0) {
                    x2 = 0;
                  }
                  if (x3 < 0) {
                    x3 = 0;
                  }
                  if (x4 < 0) {
                    x4 = 0;
                  }
                  g2.drawString("x1=" + df.format(x1) + ",x2=" + df.format(x2) + ",x3="
                    + df.format(x3) + ",x4=" + df.format(x4), v[p2] + 6, v[p2 + 1] - 6
                    + pointer.size()*12);
                  pointer.add(new Integer(p2));
                }
              }else { // 3 phase region
                if (Math.abs(v[p1]-pos[0])<3 && Math.abs(v[p1+1]-pos[1])<3) {
                  float x1 = (vert[(p1 + 1)] - v1[1]) / (v0[1] - v1[1]);
                  float x2 = (((vert[(p1 + 1)] - v0[1] * x1) / v1[1]) + (vert[p1] / v1[0])) / 2;
                  float x3 = 1 - x1 - x2;
                  if (x1 < 0) {
                    x1 = 0;
                  }
                  if (x2 < 0) {
                    x2 = 0;
                  }
                  if (x3 < 0) {
                    x3 = 0;
                  }
                  g2.drawString("x1=" + df.format(x1) + ",x2=" + df.format(x2) + ",x3=" + df.format(x3), v[p1] + 6,v[p1 + 1] - 6 + pointer.size()*12);
                  pointer.add(new Integer(p1));
                }
                if (Math.abs(v[p2]-pos[0])<3 && Math.abs(v[p2+1]-pos[1])<3) { 
                  float x1 = (vert[(p2 + 1)] - v1[1]) / (v0[1] - v1[1]);
                  float x2 = (((vert[(p2 + 1)] - v0[1] * x1) / v1[1]) + (vert[p2] / v1[0])) / 2;
                  float x3 = 1 - x1 - x2;
                  if (x1 < 0) {
                    x1 = 0;
                  }
                  if (x2 < 0) {
                    x2 = 0;
                  }
                  if (x3 < 0) {
                    x3 = 0;
                  }
                  g2.drawString("x1=" + df.format(x1) + ",x2=" + df.format(x2) + ",x3=" + df.format(x3), v[p2] + 6,v[p2 + 1] - 6+ pointer.size()*12);
                  pointer.add(new Integer(p2));
                }
              }
            }
          }
        }
        }

        // Slope edges use srange, built like range from sgroup, for both colour and the half
        // split; points outside any named group get gr[3].
        for (int i = 0; i < slim; i++) {
          int edge = sc[i];
          int p1 = (edge >> 16 & 0xffff) * 3;
          int p2 = (edge & 0xffff) * 3;
          for (int j = 1; j < srange.length - 1; j++) {
            if (p1 / 3 >= srange[j] && p1 / 3 < srange[j + 1]) {
              g2.setColor(colors[j - 1]);
              break;
            } else {
              g2.setColor(gr[3]);
            }
          }
          // Only slope edges between consecutive indices are drawn, and only with spLine on.
          if (vapor && (p1 / 3) >= srange[srange.length / 2] && Math.abs(p1 - p2) ==3 && spLine) {
            g2.drawLine(sv[p1], sv[p1 + 1], sv[p2], sv[p2 + 1]);
          }
          if (liquid && (p1 / 3) < srange[srange.length / 2] && Math.abs(p1 - p2) ==3 && spLine) {
            g2.drawLine(sv[p1], sv[p1 + 1], sv[p2], sv[p2 + 1]);
          }
        }
        
        // One legend row per named group in a shown half, at x = width - 170 and 20 px apart;
        // names.get(i - 1) because group 0, the outline, has no name. The short line sample
        // appears when any line mode is on.
        if (legend) {
          for (int i = 1; i < range.length - 1; i++) {
            if (vapor && i >= range.length / 2) {
              g2.setColor(colors[i - 1]);
              int x = width - 170;
              int y = 20 + 20 * i;
              g2.fillOval(x - 6, y - 6, 6, 6);
              g2.drawString((String)names.get(i - 1), x + 10, y);
              if (spLine || line || tieLine) {
                g2.drawLine(x - 12, y - 3, x + 6, y - 3);
              }
            }
            if (liquid && i < range.length / 2) {
              g2.setColor(colors[i - 1]);
              int x = width - 170;
              int y = 20 + 20 * i;
              g2.fillOval(x - 6, y - 6, 6, 6);
              g2.drawString((String)names.get(i - 1), x + 10, y);
              if (spLine || line || tieLine) {
                g2.drawLine(x - 12, y - 3, x + 6, y - 3);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns two dash patterns as float arrays: 6 on 6 off, and 15 on 4 off 2 on 4 off.
   */
  Vector createDashArrayList() {
    Vector v = new Vector();

    float a[] = { 6.0f, 6.0f };
    v.add(a);
    float b[] = { 15.0f, 4.0f, 2.0f, 4.0f };
    v.add(b);
    return v;
  }

  /**
   * Screen point for the composition readout; the default lies far outside a normal view.
   */
  int pos[] = new int[] { -1000, -1000 };

  /**
   * Replaces pos with a new array; paint checks points against it on its next call.
   */
  public void setPosition(int posX, int posY) {
    pos = new int[2];
    pos[0] = posX;
    pos[1] = posY;
  }

  boolean legend = true;
  /**
   * Panel width, used only to place the legend 170 px from the right edge.
   */
  int width = 100;

  public void setWidth(int w) {
    width = w;
  }

  public void setLegend(boolean flag) {
    legend = flag;
  }
  
  public void setVapor(boolean flag) {
	  vapor = flag;
  }
  
  public void setLiquid(boolean flag) {
	  liquid = flag;
  }

  void drawDashedLine(Graphics g, int x_start, int y_start, int x_end, int y_end) {
    // Orders the ends so x increases. The step vector is scaled to 3 px, so the loop draws 3-px
    // dashes with 3-px gaps until x passes x_end. A vertical line, or one so steep that the x step
    // rounds to zero, draws nothing.
    if (x_start > x_end) {
      int tmp = x_end;
      x_end = x_start;
      x_start = tmp;
      tmp = y_end;
      y_end = y_start;
      y_start = tmp;
    }
    int v[] = getGrid(x_start, y_start, x_end, y_end);
    // length which should be 3px.
    double length = Math.sqrt(v[0] * (double)v[0] + v[1] * v[1]);
    // When both ends coincide, 0/0 gives NaN and the int cast yields 0, so v[0] is 0 and the loop
    // below draws nothing.
    for (int i = 0; i < v.length; i++) {
      v[i] = (int)(3.0 * v[i] / length);
    }
    // plot
    int ex = x_start;
    int ey = y_start;
    int old_x = ex;
    int old_y = ey;
    // Each pass advances two steps, drawing over the first and leaving the second as a gap; the
    // last dash can end up to 3 px past x_end.
    while (ex < x_end && ex >= x_start && v[0] != 0) {
      ex += v[0];
      ey += v[1];
      g.drawLine(ex, ey, old_x, old_y);
      ex += v[0];
      ey += v[1];
      old_x = ex;
      old_y = ey;
    }
  }

  /**
   * Returns the vector from start to end followed by that vector turned 90 degrees with the same
   * length: (0,0) to (3,4) gives [3, 4, 4, -3]. Callers use the first pair to step along a side
   * and the second for perpendicular ticks.
   */
  int[] getGrid(int sx, int sy, int ex, int ey) {
    int v[] = new int[] { ex - sx, ey - sy, 0, 0 };
    // get gradiation
    v[0] = v[0];
    v[1] = v[1];
    // grid direction
    v[2] = v[1];
    v[3] = (-1) * v[0];
    return v;
  }

  /**
   * Scans vert for the minimum and maximum on each axis and stores them in the bound fields; with
   * no points the fields keep their old values.
   */
  void findBB() {
    if (nvert <= 0) {
      return;
    }
    float xmin, ymin, zmin;
    float xmax, ymax, zmax;
    float v[] = vert;
    xmax = xmin = v[0];
    ymax = ymin = v[1];
    zmax = zmin = v[2];
    // Starts from the last point and stops before offset 0, which already seeded the bounds: with
    // three points it visits offsets 6 and 3.
    for (int i = nvert * 3; (i -= 3) > 0;) {
      float x = v[i];
      if (x < xmin) {
        xmin = x;
      }
      if (x > xmax) {
        xmax = x;
      }
      float y = v[i + 1];
      if (y < ymin) {
        ymin = y;
      }
      if (y > ymax) {
        ymax = y;
      }
      float z = v[i + 2];
      if (z < zmin) {
        zmin = z;
      }
      if (z > zmax) {
        zmax = z;
      }
    }
    this.xmax = xmax;
    this.xmin = xmin;
    this.ymax = ymax;
    this.ymin = ymin;
    this.zmax = zmax;
    this.zmin = zmin;
  }

  /**
   * Drawing switches read by paint; by default the outline, the grid and lines between points two
   * indices apart in the liquid half are drawn, while tie lines, slope lines and the vapor half
   * are off.
   */
  boolean line = true;
  boolean tieLine = false;
  boolean grid = true;
  boolean spLine = false;
  boolean vapor = false;
  boolean liquid = true;

  public void setSpLine(boolean flag) {
    spLine = flag;
  }

  public void setLine(boolean flag) {
    line = flag;
  }

  public void setTieLine(boolean flag) {
    tieLine = flag;
  }

  public boolean getLine() {
    return line;
  }

  public boolean getTieLine() {
    return tieLine;
  }

  public void setGrid(boolean flag) {
    grid = flag;
  }

  public boolean getGrid() {
    return grid;
  }
  
  /**
   * Stores the given array itself; paint reads entries 0 to 3 in the four-corner case and 0 to 2
   * otherwise, so the array needs at least that many entries.
   */
  public void setLABELS(String[] LABELS){
	  this.LABELS = LABELS;
  }
}
