package app.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/** The one set of grid constraints that the data grid fills anew for each cell it adds. */
public class GridConstraints extends GridBagConstraints {
	public static final GridConstraints constraints = new GridConstraints();

	public void set(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
			int anchor, int fill, Insets insets) {
		this.gridx = gridx;
		this.gridy = gridy;
		this.gridwidth = gridwidth;
		this.gridheight = gridheight;
		this.weightx = weightx;
		this.weighty = weighty;
		this.anchor = anchor;
		this.fill = fill;
		this.insets = insets;
	}
}
