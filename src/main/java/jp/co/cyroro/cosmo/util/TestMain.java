/*
 * Prints scratch results for three separate jobs: pulling the number after "h2o_scal =" out of a
 * line, collecting the numbers on the first two "Mole Fraction" lines of an output file, and
 * listing combinations that take at most one entry from each of several lists. The combination
 * path runs through create and createCombi, which append every combination to the static result
 * list, so entries from more than one run pile up in the same list. main runs only the
 * molecule-and-angle combination job.
 */
package jp.co.cyroro.cosmo.util;

import de.zenrinia.cosmobasics.errors.ErrorInformationFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class TestMain {
    /**
     * Matches an optional minus sign, digits, an optional decimal part and an optional exponent
     * such as "E+5" or "E-3".
     */
    private static final Pattern pWaterPattern = Pattern.compile("-?\\d+\\.?\\d*E?\\+?-?\\d*");
    /**
     * Allows one or more spaces between the key and the equals sign.
     */
    private static Pattern pWaterScalingFaktor = Pattern.compile("h2o_scal +=");
    private static Matcher mwater;
    private static Matcher m;

    /**
     * Filled by create and createCombi and never cleared.
     */
    private static List<String> result = new ArrayList<String>();

    public static void main(String[] args) throws IOException{
      testCombinations_2();
  }

    /**
     * 1. Test
     */
    public static void test_1() {
        String strRoot = "FlatSurf h2o_scal = 0.604027300 - job 1";
        System.out.println("strRoot = " + strRoot);

        // For the sample line the key ends at index 19, just after "=".
        mwater = pWaterScalingFaktor.matcher(strRoot);
        String strWater = "";
        if (mwater.find()) {
            int pos = mwater.end();
                System.out.println("POS = " +String.valueOf(pos));

            m = pWaterPattern.matcher(strRoot);
            // find(pos) starts searching at the key's end, so the "2" inside "h2o" is skipped and
            // "0.604027300" is taken. The lone "-" after it cannot match because the pattern needs
            // at least one digit.
            if (m.find(pos)) {
                strWater = strRoot.substring(m.start(), m.end());
            }
        }
        System.out.println("strWater = " + strWater);

    	
    }

    /**
     * 2. Test
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void test_2()
    throws FileNotFoundException, IOException{
        final String MOLE_FRACTION = "Mole Fraction";

        String outFileDir = "D:\\Tests\\ift_mole_1\\job_0\\step_1\\flatsurf_1.out";
        File fileOut = new File(outFileDir);
int i = 1;
// Has room for five values from one line, and n is the next free slot.
Double[] moleArr = new Double[5];
int n = 0;
        if(!fileOut.exists()){ JOptionPane.showMessageDialog(ErrorInformationFrame.getInstance(), "File not fonded " + fileOut.getName()); return; }

        BufferedReader br = new BufferedReader(new FileReader(fileOut));
        String line;
        while((line = br.readLine()) != null){

        	// Only the first two matching lines are handled, though reading continues to the end
        	// of the file.
        	if(line.indexOf(MOLE_FRACTION) != -1 && i <= 2){
            		// The second line gets a fresh array, so its values do not follow the first
            		// line's values.
            		if (i == 2) {
                		n = 0;
                        moleArr = new Double[5];        				
        			}
            		line = line.replaceAll("\t", "");
        		line = line.replaceAll("\n", "");
        		System.out.println(String.valueOf(i) + ": " + line);
        		int position = line.indexOf(":") + 1;

        		// Splitting on a single space leaves empty tokens wherever spaces repeat, and the
        		// check below skips those tokens.
        		String[] arr = line.split(" ");
                System.out.println("arr.length = " + arr.length);

        		for (int k = 0; k < arr.length; k++ ) {
        			System.out.println(arr[k]);

        			if (arr[k].equals("")) {

        			}else{

        				double testDouble = 0;
        				try{
        					testDouble = Double.parseDouble(arr[k]);
        				}catch(NumberFormatException e){
        					// A token that is not a number becomes -1, so the check below drops
        					// it. The same check also drops real negative values.
        					testDouble = -1;
        				}
        				if(testDouble >= 0){
        					moleArr[n] = testDouble;
        					n++;
        				}

        			}

        		}

        		if (i == 1) {
            		System.out.println(i + ": ---------------------------");
            		int h = 0;
                    for(h = 0; h < n; h++){
                    	System.out.println(String.valueOf(moleArr[h]));	
        			}
                	System.out.println("===============================");
				}else if (i == 2) {
            		System.out.println(i + ": ---------------------------");
            		int h = 0;
                    for(h = 0; h < n; h++){
                    	System.out.println(String.valueOf(moleArr[h]));	
        			}
                	System.out.println("===============================");
					
				}

        		i++;
    		}
    	}    	
    }

    private static void testCombinations(){
    	ArrayList<List> myArrayList = new ArrayList<List>();
    	
    	List<String> list1 = new ArrayList<String>();
    	List<String> list2 = new ArrayList<String>();
    	List<String> list3 = new ArrayList<String>();
    	
    	myArrayList.add(list1);
    	myArrayList.add(list2);
    	myArrayList.add(list3);
    	
    	list1.add("butanol");
    	list1.add("geraniol");
    	list1.add("methanol");

    	list2.add("formaldehyd");
    	
    	list3.add("BrH");
    	list3.add("FH");
    	list3.add("ClH");
    	
    	
    	String molName = "";
    	create(myArrayList);
    	
    	int cnt = 1;
    	for(int i = 0; i < myArrayList.size(); i++){
    		// Each list adds its size plus one choices, one of them being "none", and the all-none
    		// case is removed afterwards: (3+1)(1+1)(3+1)-1 = 31.
    		cnt = cnt * (myArrayList.get(i).size()+1);
    	}
    	cnt--;
    	System.out.println("CNT COMBI: " + cnt);
    	
    	System.out.println("......................................");
    	
    int amount = 0;
    	for(int i = 0; i < result.size(); i++){
    		amount = i + 1;
    		System.out.println(amount + ". " + result.get(i));
    	}
    	
    }
    /**
     * Starts one chain for each element of each list, and createCombi then extends each chain only
     * with elements of later lists.
     */
    static private void create(ArrayList inpArr){
    	for(int i = 0; i < inpArr.size(); i++){
    		for(int r = 0; r < ((ArrayList)inpArr.get(i)).size(); r++){
    			result.add((String) ((ArrayList)inpArr.get(i)).get(r));
    			createCombi(inpArr, i, inpArr.size(), (String) ((ArrayList)inpArr.get(i)).get(r));
    		}
    	}
    }    
    /**
     * Adds inpString joined with each element of every list after iStart and recurses from that
     * list. Names therefore keep list order, as in "butanol", "butanol_formaldehyd",
     * "butanol_formaldehyd_BrH" and "butanol_BrH".
     */
    static private void createCombi(ArrayList inpArr, int iStart, int iRekursiv, String inpString){
    	String value = "";
    	
    	for(int i = iStart+1; i < iRekursiv; i++){
    		for(int r = 0; r < ((ArrayList)inpArr.get(i)).size(); r++){
    			value = inpString + "_" + (String) ((ArrayList)inpArr.get(i)).get(r);
    			result.add(value);
    			createCombi(inpArr, i, inpArr.size(), value);
    		}
    	}
    }
    
    private static void testCombinations_2(){
    	ArrayList<List> myArrayList = new ArrayList<List>();
    	
    	ArrayList<List> myArrayListMolecule = new ArrayList<List>(); 
    	ArrayList<List> myArrayListWinkeln = new ArrayList<List>();
    	
    	List<String> list1 = new ArrayList<String>();
    	List<String> list2 = new ArrayList<String>();
    	List<String> list3 = new ArrayList<String>();
    	
    	List<Integer> listAngle1 = new ArrayList<Integer>();
    	List<Integer> listAngle2 = new ArrayList<Integer>();
    	List<Integer> listAngle3 = new ArrayList<Integer>();
    	
    	// 1. molecule
    	myArrayListMolecule.add(list1);
    	myArrayListMolecule.add(list2);
    	myArrayListMolecule.add(list3);
    	// 2. angle
    	myArrayListWinkeln.add(listAngle1);
    	myArrayListWinkeln.add(listAngle2);
    	myArrayListWinkeln.add(listAngle3);
    	
    	list1.add("butanol");
    	list1.add("geraniol");
    	list1.add("methanol");

    	list2.add("formaldehyd");
    	
    	list3.add("BrH");
    	list3.add("FH");
    	list3.add("ClH");

    	listAngle1.add(15);
    	listAngle1.add(45);
    	listAngle1.add(90);

    	listAngle2.add(10);
    	listAngle2.add(20);
    	listAngle2.add(30);
    	listAngle2.add(40);
    	listAngle2.add(50);
    	listAngle2.add(60);
    	listAngle2.add(70);
    	listAngle2.add(80);
    	listAngle2.add(90);
    	listAngle2.add(100);
    	listAngle2.add(110);
    	listAngle2.add(120);
    	listAngle2.add(130);
    	listAngle2.add(140);
    	listAngle2.add(150);
    	listAngle2.add(160);
    	listAngle2.add(170);
    	listAngle2.add(180);
    	
    	listAngle3.add(60);
    	
    	String molName = "";
    	
    	boolean isNewList = true;
    	ArrayList<String>myArrayListTemp = new ArrayList<String>();
    	String tempName = "";
    	// Builds one list for each molecule group, holding every "name_angle" string for that
    	// group: 3×3 = 9, 1×18 = 18 and 3×1 = 3 entries.
    	for(int iTotal = 0; iTotal < myArrayListMolecule.size(); iTotal++){

    		for(int iMolecule = 0; iMolecule < myArrayListMolecule.get(iTotal).size(); iMolecule++){
    	        if(isNewList){
    	        	myArrayListTemp = new ArrayList<String>();
    	        	isNewList = false;
    	        }
    			// Angles are taken from the list at the same index as the molecule group, so both
    			// outer lists need the same number of entries.
    			for(int iAngle = 0; iAngle < myArrayListWinkeln.get(iTotal).size(); iAngle++){
    				tempName = myArrayListMolecule.get(iTotal).get(iMolecule) + "_" + myArrayListWinkeln.get(iTotal).get(iAngle).toString();
    		        myArrayListTemp.add(tempName);
    			}
    		}
        	myArrayList.add(myArrayListTemp);
        	isNewList = true;
    	}
    	
    	// With list sizes 9, 18 and 3 this gives 10×19×4-1 = 759, which should equal the number of
    	// lines printed below, as long as result starts empty.
    	int cnt = 1;
    	for(int i = 0; i < myArrayList.size(); i++){
    		cnt = cnt * (myArrayList.get(i).size()+1);
    	}
    	cnt--;
    	System.out.println("CNT COMBI: " + cnt);
    	
    	System.out.println("......................................");
    	
    	// Each printed line picks at most one molecule-angle entry from each group, for example
    	// "butanol_15_formaldehyd_10_BrH_60".
    	create(myArrayList);
    int amount = 0;
    	for(int i = 0; i < result.size(); i++){
    		amount = i + 1;
    		System.out.println(amount + ". " + result.get(i));
    	}   	
    }
    
}
