/*
 * Reads a gradient file into a CosmoCavity whose Gradient holds one frame per block after the
 * $grad marker. The file is read twice. The first pass takes the atom list of the first block to
 * build and center a Molecule. The second pass walks the same section again, parsing each block's
 * energy, atom positions and gradient vectors, and shifts the positions by the same center.
 * Coordinates and gradients are all scaled by 0.5291772083. Any failure is logged and rethrown as
 * an IOException that names the cause.
 */
package de.zenrinia.cosmoview.io;

import de.zenrinia.cosmobasics.chemistry.Atom;
import de.zenrinia.cosmobasics.chemistry.BasicAtom;
import de.zenrinia.cosmobasics.errors.CbLog;
import de.zenrinia.cosmobasics.io.ProgressListener;
import de.zenrinia.cosmobasics.io.Reader;
import de.zenrinia.cosmoview.concrete.CosmoCavity;
import de.zenrinia.cosmoview.concrete.CosmoCavityAnimation;
import de.zenrinia.cosmoview.concrete.Gradient;
import de.zenrinia.cosmovis.concrete.Molecule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Reads a gradient file
 *
 */
public class GradReader extends Reader {
    
    public GradReader(File file) {
        super(file);
    }
    
    public Reader read(ProgressListener listener) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
        
        if(listener != null) {
            listener.progress("Loading...", -1);
        }

        Molecule m;
        float[] offset;
        Gradient grad;
        try {
            String s = reader.readLine().trim();

            // Skips lines until one contains $grad in any case.
            while (s != null && !s.toLowerCase().contains("$grad")) {
                s = reader.readLine().trim();
            }
            
            // The line right after the marker is skipped, so atom parsing begins on the first
            // coordinate line of the first block.
            reader.readLine();
            s = reader.readLine().trim();
            
            ArrayList<BasicAtom> atoms = new ArrayList<BasicAtom>();
            while (s != null) {
                String[] tokens = s.split("\\s+");
                
                // A line with three tokens ends the atom list, because the gradient lines come
                // after the coordinate lines, which have four tokens: x, y, z and element.
                if (tokens.length == 3)
                    break;
                
                // Lines with any other token count are skipped. Each coordinate is scaled by
                // 0.5291772083, so 2.0 becomes about 1.058, and atoms are numbered from 1 in the
                // order they appear.
                if (tokens.length == 4) {
                    atoms.add(new Atom(tokens[3], 
                                       Double.parseDouble(tokens[0])*0.5291772083,
                                       Double.parseDouble(tokens[1])*0.5291772083,
                                       Double.parseDouble(tokens[2])*0.5291772083,
                                       atoms.size()+1, 0));
                }
                
                s = reader.readLine().trim();
            }
            
            m = new Molecule(m_file.getName(), atoms, null);
            
            // This center is used again below to shift the positions in every frame, so that all
            // frames line up with the centered molecule.
            offset = m.center();
                
                reader.close();
                grad = new Gradient(m);

                // The file is opened again so that the same section is read from its start.
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(m_file)));
                s = reader.readLine().trim();

                while (s != null && !s.toLowerCase().contains("$grad"))
                    s = reader.readLine().trim();
                
                double energy = 0;
                float[] positions = null;
                float[] gradient_direction = null;

                s = reader.readLine().trim();
                // Each block's header must contain "energy =" followed by a value and a "|". For
                // "cycle = 1 SCF energy = -76.02 |dE/dxyz| = 0.01" this gives -76.02. The loop
                // stops at the next line that contains $.
                while (s != null && !s.contains("$")) {

                    // Energy?
                    energy = Double.parseDouble(s.split("energy =\\s*")[1].split("\\s*\\|")[0]);
                    
                    // Positions
                    positions = new float[m.getAtomCount()*3];

                    // Reads one coordinate line per atom, so every block must list the same atoms,
                    // in the same order, as the first pass.
                    for (int i = 0; i < m.getAtomCount(); i++) {
                      
                        // Replacing D with E turns exponents such as 1.0D-02 into the form 1.0E-02
                        // that Float.parseFloat accepts; only the first three tokens are parsed.
                        String[] tokens = reader.readLine().trim().replaceAll("D", "E").split("\\s+");

                        // Positions are scaled and then shifted by the center from the first pass.
                        positions[3*i+0] = (float) (Float.parseFloat(tokens[0])*0.5291772083) - offset[0];
                        positions[3*i+1] = (float) (Float.parseFloat(tokens[1])*0.5291772083) - offset[1];
                        positions[3*i+2] = (float) (Float.parseFloat(tokens[2])*0.5291772083) - offset[2];
                    }

                    // gradient_direction
                    gradient_direction = new float[m.getAtomCount()*3];
                    
                    // The gradient lines follow; they are scaled but not shifted, since they give
                    // directions and not places.
                    for (int i = 0; i < m.getAtomCount(); i++) {
                      
                        String[] tokens = reader.readLine().trim().replaceAll("D", "E").split("\\s+");

                        gradient_direction[3*i+0] = (float) (Float.parseFloat(tokens[0])*0.5291772083);
                        gradient_direction[3*i+1] = (float) (Float.parseFloat(tokens[1])*0.5291772083);
                        gradient_direction[3*i+2] = (float) (Float.parseFloat(tokens[2])*0.5291772083);
                    }
                    
                    // Each block adds one frame together with its energy.
                    grad.addFrame(positions, gradient_direction, energy);
                    
                    // Next frame
                    s = reader.readLine().trim();
                }
                
        } catch (Exception e) {
            
            // Any exception, including parse errors and reading past the end of the file, becomes
            // an IOException that carries the original message.
            CbLog.getErrorLogger().log(Level.WARNING, e.getMessage(), e);
            throw new IOException("malformed gradient file (" + e.getMessage() + ")");
        } finally {
            // Closes whichever reader is current, which is the second one once the file has been
            // opened again.
            reader.close();
        }
            
        // The cavity gets no surface and no info string; offset records how the molecule was
        // centered.
        m_contents = new CosmoCavity(m, null, null, offset, grad);
        
        if(listener != null)
            listener.progress("Done", 0);

        return this;
    }

    public boolean canReadTo(Class objectClass) {
        // Matches only a file named exactly gradient, in any case, and only for the exact
        // CosmoCavityAnimation class.
        return m_file.getName().toLowerCase().equals("gradient") && objectClass == CosmoCavityAnimation.class;
    }
    
    public String getExtensions(Class objectClass) {
        return objectClass == CosmoCavityAnimation.class ? "gradient, " : "";
    }
}
