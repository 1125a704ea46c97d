package de.zenrinia.cosmobasics.io;

import de.zenrinia.cosmobasics.chemistry.Molecule;
import de.zenrinia.cosmobasics.constants.CbConfiguration;
import de.zenrinia.cosmobasics.processing.COSMOthermJob;

import java.io.File;
import java.io.IOException;

/**
 * The CCFReader reads molecule data from ccf file using
 * COSMOtherm to produce a cosmo file.
 *
 */
public class CCFReader extends Reader {

    private String m_strInfo;

    /**
     * The constructor takes the ccf file to be read.
     * @param file The ccf file to be opened
     */
    public CCFReader(File file) {
        super(file);
    }

    /**
     * @see de.zenrinia.cosmobasics.io.Reader#read(ProgressListener)
     */
    @Override
    public Reader read(ProgressListener listener) throws IOException {

        // use a fresh COSMOTherm JOB
        COSMOthermJob cosmothermjob = new COSMOthermJob(0);

        File fileTmp = null;

        // The file name and the quoted parent directory are passed together as one argument
        // string.
        boolean bRet = cosmothermjob.callForCOSMOFile(new String[]{"f=" + m_file.getName() + " fdir=\"" + m_file.getParent() + "\""}, "AWPS ACCC");

        if (bRet == true) {
            // and open the produced cosmofile
            fileTmp = new File(cosmothermjob.getOutputDirectory() + File.separator + m_file.getName().substring(0, m_file.getName().lastIndexOf(".")) + CbConfiguration.resBCbasics.getString("EXT_COSMO"));
            if (fileTmp.exists() == true) {
                Molecule molecule = null;
                // The factory chooses the reader for the produced file. Its info string is taken
                // over under the COSMOReader.INFO_STRING key.
                Reader reader = ReaderFactory.getReaderFor(fileTmp, Molecule.class);
                molecule = (Molecule) reader.read(null).getContents();
                m_strInfo = (String) reader.get(COSMOReader.INFO_STRING);
                m_contents = molecule;
                // tidy up
                fileTmp.delete();
            } else {
                // A failed COSMOtherm run is reported with the program's message.
                throw new IOException("Failed to invoke COSMOtherm." + cosmothermjob.getErrorMessage());
            }
        } else {
                throw new IOException("Failed to invoke COSMOtherm." + cosmothermjob.getErrorMessage());
        }

        return this;
    }

    /**
     * @see de.zenrinia.cosmobasics.io.Reader#get(String)
     */
    @Override
    public Object get(String strProperty) {
        // The key is lowercased before comparing, so the property name is case-insensitive. A null
        // key throws.
        if (strProperty.toLowerCase().equals(COSMOReader.INFO_STRING)) {
            return m_strInfo;
        }
        return null;
    }

    /** @see de.zenrinia.cosmobasics.io.Reader#canReadTo(Class) */
    @Override
    public boolean canReadTo(Class objectClass) {
        return m_file.getName().toLowerCase().endsWith(".ccf") && objectClass == Molecule.class;
    }

    /* @see de.zenrinia.cosmobasics.io.Reader#getExtensions(Class) */
    @Override
    public String getExtensions(Class objectClass) {
        return objectClass == Molecule.class ? "*.ccf, " : "";
    }
}
