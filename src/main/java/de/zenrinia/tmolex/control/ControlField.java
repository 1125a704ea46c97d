package de.zenrinia.tmolex.control;

import de.zenrinia.tmolex.util.Patterns;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * <b>Title:</b> ControlField<br> <b>Description:</b> a class for a general
 * ControlEntry object<br> used by the ControlData as basic superclass for the
 * control file data<br>
 *
 * @see ControlData
 */
public class ControlField {

	/**
	 * Holds the identifier, content and default content of the entry itself; suboptions are held
	 * separately.
	 */
	protected ControlKey controlKey;
	protected String filename = new String();
	protected String defaultFilename = new String();
        /** contains all suboption types (artificial = "generic key")
         *  used to sort the suboptions
         */
	protected ArrayList keyList = new ArrayList();

        /** containing All sub-options
         *
         */
        protected TreeMap suboptions = new TreeMap(new MyComparator());

	protected boolean inline = false;
    
        /** line-breaks between suboptions */
        protected boolean subOptionsInline = false;
	private boolean essential = false;
	private boolean active = true;

	/**
	 * constructor
	 */
	public ControlField() {
		// Every field owns its own key, so the delegating getters never see a null key.
		controlKey = new ControlKey();
	}


	public void setIdentifier(String string) {
		controlKey.setIdentifier(string);
	}


	/**
	 * get the ControlEntry identifier
	 * @return 	the identifier
	 */
	public String getIdentifier() {
		return controlKey.getIdentifier();
	}


	/**
   * sets only content
	 * @param 	string the new content
	 */
	public void setContent(String string) throws Error {
          controlKey.setContent(string);
          // Non-empty content reactivates the field. Null or empty content leaves the active flag
          // as it was.
          if(string != null && !string.equals("")) setActive(true);
	}



	/**
   * sets content and default-content
	 * @param 	cont the new content
	 * @param 	def the new default content
	 */
	public void setContent(String cont, String def) throws Error {
          // Unlike the one-argument form, this neither resolves "def" nor touches the active flag.
          controlKey.setContent(cont, def);
	}


	/**
	 * get the ControlEntry contents
	 * @return 	the contents
	 */
	public String getContent() {
		return controlKey.getContent();
	}


	/**
	 * set the ControlEntry default contents
	 */
	public void setDefaultContent(String string) {
          controlKey.setDefaultContent(string);
	}


	/**
	 * get the ControlEntry default contents
	 * @return 	the default contents
	 */
	public String getDefaultContent() {
		return controlKey.getDefaultContent();
	}


	/**
	 * sets the Suboption contents
	 * @param	id the id
	 * @param 	cont the content
	 **/
	public void setSubOption(String id, String cont) {
          // An existing suboption is updated in place and keeps its position. A new id is appended
          // to keyList, which fixes its sort position.
          ControlKey key = (ControlKey)suboptions.get(id);
          boolean newKey = false;

          if(key == null)
          {
            key = new ControlKey();
            keyList.add(id);
            newKey=true;
          }

          key.setContent(cont);

          // The put must come after keyList.add, because the TreeMap calls MyComparator during put
          // and an id missing from keyList gets position 0.
          if(newKey) suboptions.put(id, key);
	}



	/**
	 * sets the Suboption content and default content
	 * @param	id the id
	 * @param 	cont the content
	 * @param 	def the default content
	 **/
	public void setSubOption(String id, String cont, String def) {
          ControlKey key = (ControlKey)suboptions.get(id);
          boolean newKey = false;

          if(key == null)
          {
            key = new ControlKey();
            keyList.add(id);
            newKey=true;
          }

          key.setContent(cont, def);

          if(newKey) suboptions.put(id, key);
	}


	/**
	 * sets the Suboption content, default content and separator
	 * @param	id the id
	 * @param 	cont the content
	 * @param 	def the default content
	 * @param       sep the separator
	 **/
	public void setSubOption(String id, String cont, String def, String sep) {
          ControlKey key = (ControlKey)suboptions.get(id);
          boolean newKey = false;

          if(key == null)
          {
            key = new ControlKey();
            keyList.add(id);
            newKey=true;
          }

          key.setContent(cont, def, sep);

          if(newKey) suboptions.put(id, key);
	}


        /**
         * get the Suboption by id
         * @param	id the id
         **/
        public ControlKey getSubOption(String id) {
          return (ControlKey)suboptions.get(id);
        }


        /**
         * clears the suboption
         */
        public void deleteSubOption(String id) {
          // Only the map entry is removed; the id stays in keyList, so re-adding it appends a
          // second copy and the last copy decides the order.
          suboptions.remove(id);
        }


	/**
	 * sets the control entry line breaks before and behind
	 * @param 	in
	 */
	public void setInline(boolean in) {
		inline = in;
	}


	/**
	 * tells if the control entry possesses line breaks before end behind
	 * @return 	if the entry does not possess line breaks
	 */
	public boolean getInline() {
		return inline;
	}

        /**
         * sets the control entry line breaks between the suboptions
         * @param 	in
         */
        public void setSubOptionsInline(boolean in) {
          subOptionsInline = in;
        }


        /**
        * get the String which contains the suboptions in a sorted way
        * @return       the string with suboptions
        */
        public String getSubOptions() {
	  // Builds " id" + separator + content for each suboption in keyList order. Line breaks go
	  // only between entries, and only when neither inline flag is set. This call also deletes
	  // empty "=" suboptions, so even print() changes the map.
	  String returnString = new String("");
          Set allEntries = suboptions.entrySet();
          Iterator iter = allEntries.iterator();
          boolean first = true;

          // list to save all Options, which has to be removed (because they are unimportant)
          ArrayList suboptionsToDelete = new ArrayList();

	  while(iter.hasNext()){
            if(!first) {

              // we don't break lines before the first options
              // always break lines among the options
              if(!inline && ! subOptionsInline)
                returnString += ControlData.lineBreak;
            }
            else first = false;

            Map.Entry actEntry = (Map.Entry)iter.next();

            // empty options are to be deleted (those like "mixer=")
            if( ((ControlKey)actEntry.getValue()).getSeparator().equals("=") &&
                (((ControlKey)actEntry.getValue()).getContent() == null ||
                 ((ControlKey)actEntry.getValue()).getContent().length() == 0)  )
            {
              // Removal is postponed until after the loop; removing through the map while its
              // entry-set iterator is open would throw ConcurrentModificationException. Example:
              // "mixer" with separator "=" and empty content is dropped.
              suboptionsToDelete.add( (String)actEntry.getKey() );
            }
            else
              returnString += (" " + (String)actEntry.getKey() +
                      ((ControlKey)actEntry.getValue()).getSeparator() +
                      ((ControlKey)actEntry.getValue()).getContent());
	  }

          // remove all entries which are now unimportant
          if(suboptionsToDelete.size() > 0)
            for(int i = 0; i < suboptionsToDelete.size(); i++)
              deleteSubOption((String)suboptionsToDelete.get(i));

	  return returnString;
	}


  /**
   * states wether there are suboptions or not
   */
  public boolean hasSuboptions()
  {
    if(suboptions.size() > 0)
      return true;
    else
      return false;
  }


  /**
   * tells if the ClassField has the Id
   * @return false if not exits
   */
  public boolean hasSubOption(String id)
  {
    return suboptions.containsKey(id);
  }


  /**
   * cuts out Suboptions from ControlField.content and inserts them as Suboptions
   * in the TreeMap suboptions
   * remember: after the line "lineBreaks" of various Suboptions must be preserved
   */
  public void extractSuboptions()
  {
    // For each known suboption id, this copies the value that follows it in the content into the
    // suboption and cuts the id and value out of the content. Ids that are not found and belong to
    // the listed groups are removed after the loop.
    Iterator iter = suboptions.keySet().iterator();

    String content = getContent();
    /* contains the actual cutted, but because it may be a regular expression
     * you should use PSEP and PSEP1 to devide it in single Suboptions
     */
    String st;
    /* the current suboption key */
    String key;
    ControlKey subOption;

    // list to save all Options, which has to be removed (because they are unimportant)
    ArrayList keysToDelete = new ArrayList();
    String[] strSuboption;

    // the positions of "content"
    int index, index1;
    /* necessary in case of odenspace !
     * the array strSuboption may contain more than 3 elements
     * if 1st derivative or 2nd derivative occurs
     */
    int indexCorr;

    while(iter.hasNext())
    {
      key = (String)iter.next();
      subOption = getSubOption(key);

      // find out whether the Suboption is part of content
      index = indexOfKey(content, key);


      // we found it !
      if(index >= 0)
      {
        st = content.substring(index);
        // delimiter for the suboption
        // be aware that there currently exists a special case: sigma = 0.XX
        // which makes a space-separation here somehow tricky ...
        strSuboption = Patterns.PSEP1.split(st);
        // fix for odenspace --> out of indexbounds without it
        indexCorr= 0;
        // For these two ids the value is read one split element later.
        if("1st derivative".equals(key) || "2nd derivative".equals(key))
          indexCorr = 1;


        if(strSuboption.length > 1 + indexCorr)
        {
          // break up suboptions which are combined in TreeMap
          // e.g. look at GuessECPs
          String token = strSuboption[1 + indexCorr];
          // Only the content of the existing key changes; the map structure stays the same, so the
          // open keySet iterator remains valid.
          getSubOption(key).setContent(token.trim());

          //find out the place of the line-separation after the Suboption
          try
          {
            token = strSuboption[2 + indexCorr];
            // A following token that is not "2nd", not all lowercase letters and not a known id
            // counts as part of the value, so the cut runs up to the element after it.
            if(!token.equals("2nd") && !token.matches("[a-z]+") &&
               !suboptions.containsKey(token)  && strSuboption.length > 3)
                token = strSuboption[3 + indexCorr];

            index1 = content.indexOf(token, index + key.length());
          }
          catch (Exception e)
          {
            // When the split array has no element after the value, the cut runs to the end of the
            // content.
            index1 = content.length();

          }

          // add a linebreak if linebreak was found between Options
          if(subOptionsInline || index1 - index <= 3)
            content = (content.substring(0,index).trim() +
                       content.substring(index1, content.length()).trim()).trim();
          else
          {
            content = (content.substring(0,index).trim() + System.getProperty("line.separator")+
                       content.substring(index1, content.length()).trim()).trim();
          }
        }
        else
        {
          // a Suboption without any content -> in case a space occured after Suboption
          // example: out_big

          index1 = index + key.length();
          if(subOptionsInline || index1 - index <= 3)
            content = (content.substring(0,index).trim() +
                       content.substring(index1, content.length()).trim()).trim();
          else
          {
            content = (content.substring(0,index).trim() + System.getProperty("line.separator")+
                       content.substring(index1, content.length()).trim()).trim();
          }
        }



      }
      else
        // again try with a search by different keys
        if(key.equals("desnue") || key.equals("sigma") ||     // CAVITATION !!
           key.equals("weight") || key.equals("ion") ||     // CAVITATION !!
           key.equals("use_contcav")) // CAVITATION !!
        {
          keysToDelete.add(key);
        }
        else if(key.equals("localize") || key.equals("tolpair") ||
           key.equals("conv") || key.equals("oconv"))  // HFEXX
        {
          keysToDelete.add(key);
        }
        else if(key.equals("use_contcav") || key.equals("diffuse") ||  // COSMO
               key.equals("radsize"))
        {
          keysToDelete.add(key);
        }
    }


    // save the new content
    // - without any know suboption
    setContent(content);


    // remove those entries which aren't important anymore
    if(!keysToDelete.isEmpty())
      for(int i = 0; i < keysToDelete.size(); i++)
            suboptions.remove(keysToDelete.get(i));
  }


  /**
   * finds a suboption id in the content that is not part of a longer word
   */
  private static int indexOfKey(String content, String key)
  {
    int i = content.indexOf(key);
    while(i >= 0)
    {
      int end = i + key.length();
      boolean startOk = i == 0 || !(Character.isLetterOrDigit(content.charAt(i - 1)) || content.charAt(i - 1) == '_');
      boolean endOk = end >= content.length() || !(Character.isLetterOrDigit(content.charAt(end)) || content.charAt(end) == '_');
      if(startOk && endOk)
        return i;
      i = content.indexOf(key, i + 1);
    }
    return -1;
  }


	/**
	 * stets the filename
	 * @param 	string
	 */
	public void setFileName(String string) {
		filename = string;
	}


	/**
	 * get the file name
	 * @return 	the filename
	 */
	public String getFileName() {
		return filename;
	}


	/**
	 * sets the default file name
	 * @param 	string
	 */
	public void setDefaultFileName(String string) {
		defaultFilename = string;
	}


	/**
	 * get the default file name
	 * @return 	the default filename
	 */
	public String getDefaultFileName() {
		return defaultFilename;
	}


	/**
	 * sets the ControlEntry as active or inactive
	 * @param 	state active or not
	 */
	public void setActive(boolean state) {
		active = state;
	}


	/**
	 * states if the ControlEntry is active
	 * @return 	if the ControlEntry is active
	 */
	public boolean isActive() {
		return active;
	}


	/**
	 * sets if the ControlField is essential
	 * @param 	state is essential or not
	 */
	public void setEssential(boolean state) {
		essential = state;
	}


	/**
	 * states if the ControlEntry is essential (can not be deleted)
	 * @return 	if the ControlEntry is essential
	 */
	public boolean isEssential() {
		return essential;
	}


	/**
	 * copies a controlField into this one
	 * @param 	field the controlfield-object
	 */
	public void copy(ControlField field) {
          // Only the entry data and flags are copied; suboptions, keyList and both inline flags
          // are not. setActive runs after setContent so that the source's flag wins over the
          // reactivation in setContent.
          setIdentifier(field.getIdentifier());
          setContent(field.getContent());
          // The default content is taken from the source's current content, not from its default.
          setDefaultContent(field.getContent());
          setFileName(field.getFileName());
          setDefaultFileName(field.getDefaultFileName());
          setActive(field.isActive());
          setEssential(field.isEssential());
	}


	/**
	 * debug method - prints out all data
	 */
	public void print() {
          controlKey.print();
		System.out.println("filename: " + filename);
		System.out.println("default filename: " + defaultFilename);
		System.out.println("active: " + active);
		System.out.println("inline: " + inline);
		System.out.println("essential: " + essential);
                System.out.println("Suboptions:");
                // Printing removes empty "=" suboptions as a side effect of getSubOptions.
                System.out.println(getSubOptions());
	}

        /**
        * trims the content (easier access method)
        */
       public void trim() throws Error
       {
         // A null content makes trim() throw a NullPointerException.
         setContent(getContent().trim());
       }

  /**
   * Inner class for sorting the suboptions in the same order
   * like they were found in the file
   * @see java.util.TreeMap TreeMap
   */
  class MyComparator
    implements Comparator
  {
    /**
     * Orders ids by their position in keyList, so iteration follows insertion order rather than
     * alphabetical order.
     */
    public int compare(Object id1, Object id2)
    {
      int i1 = 0;
      int i2 = 0;
      int number = 0;

      String str1 = (String)id1;
      String str2 = (String)id2;

      String id;
      Iterator iter = keyList.iterator();
      while(iter.hasNext())
      {
        id = (String)iter.next();
        // The loop runs through the whole list, so for a duplicated id the last position counts.
        // An id not in keyList keeps position 0.
        if(id.equals(str1)) i1 = number;
        if(id.equals(str2)) i2 = number;
        number++;
      }

      // Different ids at the same position compare as greater, so they are never treated as equal
      // and neither replaces the other.
      if(i1 - i2 == 0)
      {
        if(str1.equals(str2))
          return 0;
        else return 1;
      }
      else return i1 - i2;
    }
  }
}
