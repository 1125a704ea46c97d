/*
 * Fills a gradient list from the content of a gradient control field on a separate thread and
 * waits for that thread. Then it copies the first resulting molecule into the given molecule and
 * sets bonds on each molecule in the list. The method is static synchronized, so calls to it run
 * one at a time.
 */
package de.zenrinia.tmolex.handler;

import de.zenrinia.tmolex.TmoleXMolecule;
import de.zenrinia.tmolex.chemistry.ORGradientList;
import de.zenrinia.tmolex.chemistry.ORMolecule;
import de.zenrinia.tmolex.control.ControlField;
import de.zenrinia.tmolex.menus.TmolexBondEvaluator;

public class GradientHandler
{

	public static synchronized void
		processGradientList(ORGradientList gradientListu,
							ControlField cfgrad,
							TmoleXMolecule molecule)
	{
		final ORGradientList gradientList = gradientListu;
		Thread tr = new Thread(new Runnable()
		{
			public void run()
			{
				gradientList.processGradientList(
						cfgrad.getContent());
			}
		});
		// The thread is joined, so the molecule list below is read only after processing has
		// finished.
		tr.start();
		try
		{
			tr.join();
		}
		catch (InterruptedException e)
		{
			// The interrupt flag is restored and the method returns, leaving the molecule
			// unchanged and skipping bond evaluation.
			Thread.currentThread().interrupt();
			return;
		}
		if (gradientList.getMoleculeList().size() > 0)
		{
			molecule.copy(gradientList.getMolecule(0));
			for (int i = 0; i < gradientList.getMoleculeList().size(); i++)
			{
				new TmolexBondEvaluator((ORMolecule)
					gradientList.getMoleculeList().get(i)).setBonds();
			}
		}
	}

}
