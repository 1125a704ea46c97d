/*
 * Holds a basis set's name, comment and raw content text, plus an effective core potential kept
 * both as a name string and as a TmolexECP object, which are set independently. setContent stores
 * the text and recounts the Cartesian basis functions from its shell lines, so
 * getNumberOfCartesianBF reflects only the latest content. ALLDEFBASIS gathers the known basis
 * names. clone also clones the ECP object, so the copy and the original do not share it.
 */
package de.zenrinia.tmolex.chemistry;

import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;
import de.zenrinia.tmolex.TmoleX;

import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * This class stores all important information on a
 *       basis set like basis name,
 *       basis content and
 *       comment
 */
public class TmolexBasis implements Cloneable {

    /**
     * different known types of basis
     */
    public final static  String BASIS_MIXED="Mixed";

    public final static  String BASIS_DEF_SV_P="def-SV(P)";
    public final static  String BASIS_DEF_SVP="def-SVP";
    public final static  String BASIS_DEF_TZVP="def-TZVP";
    public final static  String BASIS_DEF_TZVPP="def-TZVPP";

    public final static  String BASIS_DEF2_SV_P="def2-SV(P)";
    public final static  String BASIS_DEF2_SVP="def2-SVP";
    public final static  String BASIS_DEF2_TZVP="def2-TZVP";
    public final static  String  BASIS_DEF2_TZVPP="def2-TZVPP";
    public final static  String  BASIS_DEF2_QZVP="def2-QZVP";
    public final static  String  BASIS_DEF2_QZVPP="def2-QZVPP";
    public final static  String  BASIS_DEF2_SVPD="def2-SVPD";
    public final static  String  BASIS_DEF2_TZVPD="def2-TZVPD";
    public final static  String  BASIS_DEF2_TZVPPD="def2-TZVPPD";
    public final static  String  BASIS_DEF2_QZVPD="def2-QZVPD";
    public final static  String  BASIS_DEF2_QZVPPD="def2-QZVPPD";

    public final static  String BASIS_DHF_SV_P_2C="dhf-SV(P)-2c";
    public final static  String BASIS_DHF_SVP_2C="dhf-SVP-2c";
    public final static  String BASIS_DHF_TZVP_2C="dhf-TZVP-2c";
    public final static  String  BASIS_DHF_TZVPP_2C="dhf-TZVPP-2c";
    public final static  String  BASIS_DHF_QZVP_2C="dhf-QZVP-2c";
    public final static  String  BASIS_DHF_QZVPP_2C="dhf-QZVPP-2c";
    public final static String BASIS_POB_TZVP = "pob-TZVP";
    public final static String BASIS_DEF2_MSVP = "def2-mSVP";
    public final static String BASIS_DEF2_MTZVP = "def2-mTZVP";
    public final static String BASIS_MINIX = "minix";
    public final static String BASIS_X2C_SV_P_ALL = "x2c-SV(P)all";
    public final static String BASIS_X2C_SVPALL = "x2c-SVPall";
    public final static String BASIS_X2C_TZVPALL = "x2c-TZVPall";
    public final static String BASIS_X2C_TZVPPALL = "x2c-TZVPPall";
    public final static String BASIS_X2C_SV_P_ALL_2C = "x2c-SV(P)all-2c";
    public final static String BASIS_X2C_SVPALL_2C = "x2c-SVPall-2c";
    public final static String BASIS_X2C_TZVPALL_2C = "x2c-TZVPall-2c";
    public final static String BASIS_X2C_TZVPPALL_2C = "x2c-TZVPPall-2c";
    
    /**
     * Contains each BASIS_ constant once, in declaration order, so a new constant has to be added
     * here as well.
     */
    public final static String[] ALLDEFBASIS = new String[]{
        BASIS_MIXED,
        BASIS_DEF_SV_P,
        BASIS_DEF_SVP,
        BASIS_DEF_TZVP,
        BASIS_DEF_TZVPP,
        BASIS_DEF2_SV_P,
        BASIS_DEF2_SVP,
        BASIS_DEF2_TZVP,
        BASIS_DEF2_TZVPP,
        BASIS_DEF2_QZVP,
        BASIS_DEF2_QZVPP,
        BASIS_DEF2_SVPD,
        BASIS_DEF2_TZVPD,
        BASIS_DEF2_TZVPPD,
        BASIS_DEF2_QZVPD,
        BASIS_DEF2_QZVPPD,
        BASIS_DHF_SV_P_2C,
        BASIS_DHF_SVP_2C,
        BASIS_DHF_TZVP_2C,
        BASIS_DHF_TZVPP_2C,
        BASIS_DHF_QZVP_2C,
        BASIS_DHF_QZVPP_2C,
        BASIS_POB_TZVP,        
        BASIS_DEF2_MSVP, 
        BASIS_DEF2_MTZVP, 
        BASIS_MINIX,
        BASIS_X2C_SV_P_ALL,
        BASIS_X2C_SVPALL,
        BASIS_X2C_TZVPALL,
        BASIS_X2C_TZVPPALL,
        BASIS_X2C_SV_P_ALL_2C,
        BASIS_X2C_SVPALL_2C,
        BASIS_X2C_TZVPALL_2C,
        BASIS_X2C_TZVPPALL_2C};

    private String  name = "";
    private String  comment="";
    private String  content = "";
    /**
     * Cloned along with the basis when set; when null the clone keeps null.
     */
    private TmolexECP jadeEcp;
    /**
     * Reset to zero and recomputed on every setContent call.
     */
    private int numberOfCartesianBF = 0;
    /**
     * Shell letters in order; a letter's position i drives the count (i+1)(i+2)/2 in setContent.
     */
    static String shells[] = new String[] { "s", "p", "d", "f", "g", "h", "i" };
    /**
     * Kept apart from jadeEcp; setting one does not change the other.
     */
    private String ecpName = "";


    public TmolexBasis() {
    }


    public TmolexBasis( String basisName ) {
        name = basisName;
    }


    public void setName( String newName ) {
        name = newName;
    }


    public String getName() {
        return name;
    }


    public void setECP( String ecp ) {
        ecpName = ecp;
    }

    public String getECP() {
        return ecpName;
    }

    public void setECPObject( TmolexECP ecp ) {
        jadeEcp = ecp;
    }

    public TmolexECP getECPObject() {
        return jadeEcp;
    }


    public void setComment( String newComment ) {
        comment = newComment;
    }


    public String getComment() {
        return comment;
    }


    /**
     * Copying (cloning) of TmolexBasis object
     *
     * @return object's clone
     */
    @Override
    public TmolexBasis clone() {
        try {
            // super.clone carries over numberOfCartesianBF, so the clone needs no recount; the
            // strings and the ECP object are replaced afterwards.
            TmolexBasis clonedBasis = (TmolexBasis) super.clone();

            /*
            * jadeEcp TmolexECP
            */
            if(jadeEcp != null)
            clonedBasis.jadeEcp = jadeEcp.clone();

            /*------------------*
             *  name / String     *
             *------------------*/
            clonedBasis.name = new String(getName());

            /*------------------*
             *  comment / String *
             *------------------*/
            clonedBasis.comment = new String(getComment());

            /*------------------*
             *  content / String *
             *------------------*/
            clonedBasis.content = new String(getContent());

            clonedBasis.ecpName = new String( ecpName );

            return clonedBasis;
        } catch(CloneNotSupportedException ce) {
            CbLog.getErrorLogger().log(Level.WARNING, ce.getMessage(),  ce);
            // should not happen, since class is Cloneable
            throw new InternalError();
        }
    }


    public void setContent( String newContent ) {
        content = newContent;
        numberOfCartesianBF = 0;
        StringTokenizer lines = new StringTokenizer( content, "\n" );
        String lineString;
        while ( lines.hasMoreTokens() ) {
            lineString = lines.nextToken();
            // Only lines whose very first character is # are skipped; an indented # line is split
            // like data.
            if ( lineString.startsWith("#")) continue; //skip comment lines
            String[] resultShells;
            // A leading space yields an empty first field, so "   3  d" splits into "", "3", "d"
            // and the shell letter sits at index 2; an unindented "3 d" has only two fields and
            // adds nothing.
            resultShells = lineString.split(" +");
            try {
            if (resultShells.length > 2) {
                String shell = resultShells[2].trim();
                // Only a single lowercase letter is considered; a letter that is not in shells
                // matches no entry and adds nothing.
                if (shell.matches("[a-z]")) {
                    for (int i = 0; i < shells.length; i++) {
                        // Each matching line adds (i+1)(i+2)/2: s adds 1, g at i=4 adds 15, and i
                        // at i=6 adds 28.
                        if (shell.equals(shells[i])) {
                            // for P shells (i=1) -> 3 BF, for D shells (i=2) -> 6 BF, for F shells (i=3) -> 10 BF
                            numberOfCartesianBF += ((i + 1) * (i + 2)) / 2;
                        }
                    }
                }
            }
            }
            catch (Exception e) {
                // A failure on one line is logged and shown in a dialog with that line; parsing
                // continues with the next line, and the count keeps what earlier lines added.
                CbLog.getErrorLogger().log(Level.WARNING,  e.getMessage(),  e);
                JOptionPane.showMessageDialog(ErrorInformationFrame.getMainAppWindow(),
                    TmoleX.resBTmoleX.getString("MESS_ERROR_IN_BASIS_SET")+"\n"+lineString);                
            }
            
        }
    }


    public String getContent()
    {
        return content;
    }

    public int getNumberOfCartesianBF()
    {
        return numberOfCartesianBF;
    }


    /**
     * Ignores the element symbol and always returns def-SV(P).
     */
    public static String getDefaultBasisName(String elementSymbol)
    {
        return BASIS_DEF_SV_P;
}
}
