/*
 * Builds and serves an in-memory catalogue of 47 point-group entries, each a SymmetryGroup holding
 * an ordered list of Irrep objects, all named by the string constants declared below. The
 * constructor fills the catalogue through initList. The two lookup methods then scan it in
 * insertion order, ignoring letter case, and return the first hit. initList creates every entry
 * and every irrep afresh, so two instances share none of them, while repeated lookups on one
 * instance return the same stored objects. A miss never yields null: callers get a new default
 * SymmetryGroup or a new empty irrep list instead.
 */
package de.zenrinia.cosmobasics.chemistry;

import java.util.ArrayList;

/**
 * The catalogue is mutable per-instance state, while the name constants are static, so other code
 * can name groups and irreps without building a list.
 */
public class SymmetryGroupList {
    /**
     * initList stores these as the group names, and callers pass them back as lookup keys. Each of
     * the 47 group constants is registered exactly once, and no two differ only in letter case, so
     * a case-insensitive lookup can never reach the wrong entry.
     */
    public static final String SYM_GROUP_C1 = "C1";
    public static final String SYM_GROUP_CS = "Cs";
    public static final String SYM_GROUP_CI = "Ci";
    public static final String SYM_GROUP_C2 = "C2";
    public static final String SYM_GROUP_C3 = "C3";
    public static final String SYM_GROUP_C4 = "C4";
    public static final String SYM_GROUP_C5 = "C5";
    public static final String SYM_GROUP_C6 = "C6";
    public static final String SYM_GROUP_C8 = "C8";
    public static final String SYM_GROUP_C2V = "C2v";
    public static final String SYM_GROUP_C3V = "C3v";
    public static final String SYM_GROUP_C4V = "C4v";
    public static final String SYM_GROUP_C5V = "C5v";
    public static final String SYM_GROUP_C6V = "C6v";
    public static final String SYM_GROUP_C8V = "C8v";
    public static final String SYM_GROUP_C2H = "C2h";
    public static final String SYM_GROUP_C3H = "C3h";
    public static final String SYM_GROUP_C4H = "C4h";
    public static final String SYM_GROUP_C5H = "C5h";
    public static final String SYM_GROUP_C6H = "C6h";
    public static final String SYM_GROUP_D2 = "D2";
    public static final String SYM_GROUP_D3 = "D3";
    public static final String SYM_GROUP_D4 = "D4";
    public static final String SYM_GROUP_D5 = "D5";
    public static final String SYM_GROUP_D6 = "D6";
    public static final String SYM_GROUP_D2H = "D2h";
    public static final String SYM_GROUP_D3H = "D3h";
    public static final String SYM_GROUP_D4H = "D4h";
    public static final String SYM_GROUP_D5H = "D5h";
    public static final String SYM_GROUP_D6H = "D6h";
    public static final String SYM_GROUP_D8H = "D8h";
    public static final String SYM_GROUP_D2D = "D2d";
    public static final String SYM_GROUP_D3D = "D3d";
    public static final String SYM_GROUP_D4D = "D4d";
    public static final String SYM_GROUP_D5D = "D5d";
    public static final String SYM_GROUP_D6D = "D6d";
    public static final String SYM_GROUP_S4 = "S4";
    public static final String SYM_GROUP_S6 = "S6";
    public static final String SYM_GROUP_S8 = "S8";
    public static final String SYM_GROUP_S10 = "S10";
    public static final String SYM_GROUP_TD = "Td";
    public static final String SYM_GROUP_OH = "Oh";
    public static final String SYM_GROUP_IH = "Ih";
    public static final String SYM_GROUP_I = "I";
    public static final String SYM_GROUP_O = "O";
    public static final String SYM_GROUP_TH = "Th";
    /**
     * SYM_GROUP_T and IRREP_T are the same string "T", so passing that irrep label to a lookup
     * finds the T group; no other irrep constant equals a group name, even ignoring case.
     */
    public static final String SYM_GROUP_T = "T";
    /**
     * Unlike group names, irrep labels repeat across groups: A appears in C1, C2, C3 and others,
     * each time as a separate Irrep object, so a label identifies an irrep only together with its
     * group.
     */
    public static final String IRREP_A = "A";
    /**
     * A prime is one apostrophe, and a double prime is one double-quote character escaped as \",
     * not two apostrophes, so text compared against these labels must use exactly these
     * characters.
     */
    public static final String IRREP_A_PRIME = "A'";
    public static final String IRREP_A_DOUBLE_PRIME = "A\"";
    public static final String IRREP_AG = "Ag";
    public static final String IRREP_AU = "Au";
    public static final String IRREP_A1_PRIME = "A1'";
    public static final String IRREP_A2_PRIME = "A2'";
    public static final String IRREP_A1_DOUBLE_PRIME = "A1\"";
    public static final String IRREP_A2_DOUBLE_PRIME = "A2\"";
    public static final String IRREP_A1G = "A1g";
    public static final String IRREP_A2G = "A2g";
    public static final String IRREP_A1U = "A1u";
    public static final String IRREP_A2U = "A2u";
    public static final String IRREP_B = "B";
    public static final String IRREP_BG = "Bg";
    public static final String IRREP_BU = "Bu";
    public static final String IRREP_B1G = "B1g";
    public static final String IRREP_B2G = "B2g";
    public static final String IRREP_B3G = "B3g";
    public static final String IRREP_B1U = "B1u";
    public static final String IRREP_B2U = "B2u";
    public static final String IRREP_B3U = "B3u";
    public static final String IRREP_E = "E";
    public static final String IRREP_E1 = "E1";
    public static final String IRREP_E2 = "E2";
    public static final String IRREP_E3 = "E3";
    public static final String IRREP_E4 = "E4";
    public static final String IRREP_E5 = "E5";
    public static final String IRREP_E_PRIME = "E'";
    public static final String IRREP_E_DOUBLE_PRIME = "E\"";
    public static final String IRREP_EG = "Eg";
    public static final String IRREP_EU = "Eu";
    public static final String IRREP_E1_PRIME = "E1'";
    public static final String IRREP_E2_PRIME = "E2'";
    public static final String IRREP_E1_DOUBLE_PRIME = "E1\"";
    public static final String IRREP_E2_DOUBLE_PRIME = "E2\"";
    public static final String IRREP_E1G = "E1g";
    public static final String IRREP_E2G = "E2g";
    public static final String IRREP_E3G = "E3g";
    public static final String IRREP_E1U = "E1u";
    public static final String IRREP_E2U = "E2u";
    public static final String IRREP_E3U = "E3u";
    public static final String IRREP_A1 = "A1";
    public static final String IRREP_A2 = "A2";
    public static final String IRREP_B1 = "B1";
    public static final String IRREP_B2 = "B2";
    public static final String IRREP_B3 = "B3";
    public static final String IRREP_T = "T";
    public static final String IRREP_T1 = "T1";
    public static final String IRREP_T2 = "T2";
    public static final String IRREP_TG = "Tg";
    public static final String IRREP_T1G = "T1g";
    public static final String IRREP_T2G = "T2g";
    public static final String IRREP_TU = "Tu";
    public static final String IRREP_T1U = "T1u";
    public static final String IRREP_T2U = "T2u";
    public static final String IRREP_GG = "Gg";
    public static final String IRREP_HG = "Hg";
    public static final String IRREP_GU = "Gu";
    public static final String IRREP_HU = "Hu";
    public static final String IRREP_G = "G";
    public static final String IRREP_H = "H";
    
    /**
     * The constructor's initList call replaces this initial list straight away; whichever list the
     * field holds when a lookup runs is the one scanned, front to back.
     */
    private ArrayList<SymmetryGroup> symmetryGroupList = new ArrayList<>();

    /**
     * Each new instance rebuilds the whole catalogue of 47 groups and their irreps, so
     * construction is not free and no list is shared between instances.
     */
    public SymmetryGroupList() {
        initList();
    }

    /**
     * Returns the field itself, not a copy, so adding, removing or reordering entries through it
     * changes what later lookups find; a reference taken before initList or setSymmetryGroupList
     * runs keeps pointing at the old, detached list.
     */
    public ArrayList<SymmetryGroup> getSymmetryGroupList() {
        return symmetryGroupList;
    }

    /**
     * Replaces the catalogue wholesale, and both lookups then scan the supplied list. A null
     * argument makes the next lookup's for-each loop throw NullPointerException, and duplicate
     * names resolve to whichever comes first.
     */
    public void setSymmetryGroupList(ArrayList<SymmetryGroup> symmetryGroupList) {
        this.symmetryGroupList = symmetryGroupList;
    }

    /**
     * Returns a SymmetryGroup with the cited name (compared case-insensitively) from the full list.
     * If no symmetry group was found, a new default symmetry group is returned.
     * 
     * @param symmetryName the name of the symmetry group to look up
     * @return A SymmetryGroup matching the cited name or a new default SymmetryGroup object.
     */
    public SymmetryGroup getSymmetryGroup(String symmetryName) {
        // Linear first-match scan, so with a replaced list that holds duplicate names the earliest
        // wins. Example: "c2V" fails against C1, Cs, Ci, C2, C3, C4, C5, C6 and C8, then matches
        // C2v, the tenth entry, and every call returns that same stored object.
        for(SymmetryGroup symGroup: symmetryGroupList) {
            // equalsIgnoreCase returns false for a null argument, so a null symmetryName matches
            // nothing and falls through to the default result.
            if(symGroup.getName().equalsIgnoreCase(symmetryName)) {
                return symGroup;
            }
        }
        // A fresh object is created for each miss and never added to the catalogue, so changes to
        // it are lost, and two misses give two distinct objects.
        return new SymmetryGroup();
    }
    
    /**
     * Returns the list of irreps stored for the cited symmetry group name (compared case-insensitively).
     * 
     * @param symmetryName the name of the symmetry group to look up
     * @return The list of irreps for the cited symmetry group or a new empty list if no group matches.
     */
    public ArrayList<Irrep> getIrrepsForSymmetry(String symmetryName) {
        // Same first-match scan as getSymmetryGroup. Example: "d3h" stops at D3h and yields its
        // six irreps in the order A1', A1", A2', A2", E', E".
        for(SymmetryGroup symGroup: symmetryGroupList) {
            if(symGroup.getName().equalsIgnoreCase(symmetryName)) {
                // Returns what getIrrepList yields for the matched entry; for entries built by
                // initList, positions follow the order in which irreps were added there, so
                // index-based callers depend on that order.
                return symGroup.getIrrepList();
            }
        }  
        // A new empty list is returned for each miss, so callers can iterate without a null check,
        // but nothing added to it reaches the catalogue. Every group initList builds has at least
        // one irrep, so an empty result from the stock catalogue means the name was not found.
        return new ArrayList<>();
    }
    
    /**
     * Being final, it cannot be overridden, so the constructor's call always runs this body rather
     * than a subclass version that would see uninitialised subclass fields. Calling it again
     * discards any list set through the setter or edited through the getter and restores the stock
     * 47 entries.
     */
    public final void initList() {
        // A new list is assigned rather than the old one cleared, so a list previously handed out
        // by getSymmetryGroupList is left unchanged but no longer consulted by lookups.
        this.symmetryGroupList = new ArrayList<>();
        // The two boolean SymmetryGroup arguments follow three patterns. C1, Cs, Ci, C2, C2v, C2h,
        // D2 and D2h take (true, false). C3 to C8, C3h to C6h and S4 to S10 take (true, true). The
        // remaining 26 groups take (false, false), and no group takes (false, true). g is reused,
        // so each group's irreps must be added before g is reassigned.
        SymmetryGroup g;
        //1st add the C groups
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C1, true, false);
        // C1 holds a single irrep, A, with both flags true; it is the first entry every lookup
        // compares against.
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, true, true));
        // Each add fixes the group's position in the scan, so the sequence of adds is the order in
        // which lookups test names.
        symmetryGroupList.add(g);
        // Cs gives both its irreps the same flags (true, true), unlike Ci and C2h below, where
        // paired irreps take opposite flags.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_CS, true, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A_PRIME, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A_DOUBLE_PRIME, true, true));
        symmetryGroupList.add(g);
        // In every group built here, labels ending in g take false as the first Irrep flag and
        // labels ending in u take false as the second; Ci shows the basic split with Ag (false,
        // true) and Au (true, false).
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_CI, true, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AU, true, false));
        symmetryGroupList.add(g);
        // C2 gives A and B both (true, true). The label A recurs with other flags elsewhere, for
        // example (false, false) in D2 and (false, true) in S4, so flags belong to the irrep
        // within its group, not to its label.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C2, true, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B, true, true));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C3, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, true, true));
        symmetryGroupList.add(g);
        // C4 inserts B, with both flags false, between A and E, so E sits at index 2 instead of
        // index 1 as in C3.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C4, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, true, true));
        symmetryGroupList.add(g);
        // C5 has no B; its numbered E labels start at E1, which has the same (true, true) flags as
        // A, while E2 gets (false, false).
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C5, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C6, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        symmetryGroupList.add(g);
        // C8 extends the C6 pattern with E3, giving five irreps in which only A and E1 carry true
        // flags.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C8, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E3, false, false));
        symmetryGroupList.add(g);
        // C2v is the only Cnv entry built with group flags (true, false); C3v to C8v use (false,
        // false). Its A1 (true, false) and A2 (false, true) split is repeated by every Cnv entry.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C2V, true, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2, true, true));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C3V, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, true, true));
        symmetryGroupList.add(g);
        // C4v, C6v and C8v add B1 and B2 with both flags false; in all Cnv entries from C3v on,
        // only A1, A2 and the first E-type label carry a true flag.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C4V, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, true, true));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C5V, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C6V, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C8V, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E3, false, false));
        symmetryGroupList.add(g);
        // C2h has four irreps alternating A and B, with g labels (false, true) and u labels (true,
        // false), the same split Ci uses for its single pair.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C2H, true, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AU, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_BG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_BU, true, false));
        symmetryGroupList.add(g);
        // C3h uses prime labels instead of g/u: A' and E" are (false, true), while A" and E' are
        // (true, false).
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C3H, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A_PRIME, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A_DOUBLE_PRIME, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E_PRIME, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E_DOUBLE_PRIME, false, true));
        symmetryGroupList.add(g);
        // C4h lists six irreps; Bg and Bu both have false flags, so only the A and E pairs carry a
        // true flag.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C4H, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AU, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_BG, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_BU, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EU, true, false));
        symmetryGroupList.add(g);
        // C5h orders its E labels E1', E2', E1", E2", while D5h below orders them E1', E1", E2',
        // E2", so an index valid in one of these groups points to a different label in the other.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C5H, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A_PRIME, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A_DOUBLE_PRIME, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1_PRIME, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2_PRIME, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1_DOUBLE_PRIME, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2_DOUBLE_PRIME, false, false));
        symmetryGroupList.add(g);
        // C6h orders E1g, E2g, E1u, E2u, while D6h uses E1g, E1u, E2g, E2u; as with C5h and D5h,
        // positions do not carry over between the two entries.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_C6H, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AU, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_BG, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_BU, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2U, false, false));
        symmetryGroupList.add(g);
        // D2 has group flags (true, false) and gives A (false, false), while all three B labels
        // are (true, true).
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D2, true, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B3, true, true));
        symmetryGroupList.add(g);
        // D3 to D6 follow one scheme: A1 (false, false), A2 (true, true), the first E-type label
        // (true, true), and any B label or E2 (false, false).
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D3, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, true, true));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D4, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, true, true));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D5, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D6, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        symmetryGroupList.add(g);
        // D2h has eight irreps. Ag and Au have both flags false, and each B1/B2/B3 pair splits
        // into a g entry (false, true) and a u entry (true, false). It is the last group built
        // with flags (true, false).
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D2H, true, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AG, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AU, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B3G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B3U, true, false));
        symmetryGroupList.add(g);
        // D3h lists six irreps, A1' and A1" with both flags false, A2' and E" (false, true), and
        // A2" and E' (true, false).
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D3H, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1_PRIME, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1_DOUBLE_PRIME, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2_PRIME, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2_DOUBLE_PRIME, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E_PRIME, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E_DOUBLE_PRIME, false, true));
        symmetryGroupList.add(g);
        // D4h has ten irreps, but only A2g, A2u, Eg and Eu carry a true flag; all four B entries
        // are false on both flags.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D4H, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EU, true, false));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D5H, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1_PRIME, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1_DOUBLE_PRIME, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2_PRIME, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2_DOUBLE_PRIME, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1_PRIME, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1_DOUBLE_PRIME, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2_PRIME, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2_DOUBLE_PRIME, false, false));
        symmetryGroupList.add(g);
        // D6h has twelve irreps, with true flags only on A2g, A2u, E1g and E1u; every E2 and B
        // entry is false on both flags.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D6H, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2U, false, false));
        symmetryGroupList.add(g);
        // D8h is the largest entry, with fourteen irreps; it adds E3g and E3u to the D6h set, both
        // false on both flags.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D8H, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E3G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E3U, false, false));
        symmetryGroupList.add(g);
        // The Dnd entries alternate label styles: D2d, D4d and D6d use A1/A2/B/E labels with B2
        // (true, false) and A2 (false, true), while D3d and D5d use g/u labels.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D2D, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, true, true));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D3D, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EU, true, false));
        symmetryGroupList.add(g);
        // D4d puts (true, false) on B2 and E1 and (false, true) on A2 and E3; D6d below moves the
        // second E flag from E3 to its last label, E5.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D4D, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E3, false, true));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D5D, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2U, false, false));
        symmetryGroupList.add(g);
        // D6d has nine irreps, from E1 through E5; its middle labels E2, E3 and E4 carry no true
        // flag.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_D6D, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B2, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E3, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E4, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E5, false, true));
        symmetryGroupList.add(g);
        // S4 is the first entry in scan order whose A has mixed flags, (false, true), with B
        // (true, false) and E (true, true).
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_S4, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, true, true));
        symmetryGroupList.add(g);
        // S6 uses only g/u labels, Ag/Au and Eg/Eu, so it follows the g/u flag rule with each g
        // entry (false, true) and each u entry (true, false).
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_S6, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AU, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EU, true, false));
        symmetryGroupList.add(g);
        // S8 splits the E flags over two labels, E1 (true, false) and E3 (false, true), with E2
        // false on both.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_S8, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_B, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E3, false, true));
        symmetryGroupList.add(g);
        // S10 repeats S6's layout with numbered E pairs; E1g/E1u carry the flags, and E2g/E2u are
        // false on both.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_S10, true, true);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AU, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E1U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E2U, false, false));
        symmetryGroupList.add(g);
        // In the last seven entries, every true flag sits on a label starting with T: Td, Oh, Ih
        // and Th split it over two labels as (false, true) and (true, false), while I, O and T
        // give a single label both flags.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_TD, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T1, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T2, true, false));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_OH, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EG, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EU, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T1G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T1U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T2U, false, false));
        symmetryGroupList.add(g);
        // Ih has ten irreps; its G and H labels appear only as Gg, Gu, Hg and Hu, all false on
        // both flags.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_IH, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AG, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AU, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T1G, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T1U, true, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T2G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T2U, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_GG, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_GU, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_HG, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_HU, false, false));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_I, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_G, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_H, false, false));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_O, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A1, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A2, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T1, true, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T2, false, false));
        symmetryGroupList.add(g);
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_TH, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AG, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_AU, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EG, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_EU, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_TG, false, true));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_TU, true, false));
        symmetryGroupList.add(g);
        // T is appended last, so finding it takes 46 failed comparisons first, and a lookup for an
        // unknown name compares against all 47 entries before returning its default.
        g = new SymmetryGroup(SymmetryGroupList.SYM_GROUP_T, false, false);
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_A, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_E, false, false));
        g.getIrrepList().add(new Irrep(SymmetryGroupList.IRREP_T, true, true));
        symmetryGroupList.add(g);
    }
}
