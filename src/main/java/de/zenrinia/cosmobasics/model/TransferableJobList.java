/*
 * Untyped ArrayList of CbJob objects that AWT data transfer can move in two flavors: the custom
 * job-list flavor hands over the list itself, and the standard file-list flavor hands over each
 * job's working directory.
 */
package de.zenrinia.cosmobasics.model;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TransferableJobList extends ArrayList implements Transferable {

    public static final transient DataFlavor joblistFlavor = new DataFlavor(CbJobList.class, "Joblist");

    public TransferableJobList() {
        super(new ArrayList());
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{joblistFlavor, DataFlavor.javaFileListFlavor};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if (flavor.equals(joblistFlavor) || flavor.equals(DataFlavor.javaFileListFlavor)) {
            return true;
        }

        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (flavor.equals(DataFlavor.javaFileListFlavor)) {


            ArrayList<File>  files = new ArrayList<File>();
            for (int i=0; i<size(); i++){
                // Each element must be a CbJob or the cast throws ClassCastException; an empty
                // list yields an empty file list.
                files.add(((CbJob)get(i)).getWorkingDirectory());
            }
            return files;

        } else if (flavor.equals(joblistFlavor)) {
            // Returns this same list, not a copy, so later changes show through.
            return this;
        }

        throw new UnsupportedFlavorException(flavor);

    }
}
