/*
 * Lays out label and component pairs as a two-column GridBag form, one pair per row. All addPair
 * overloads lead to the three-argument version, which reuses one GridBagConstraints object and
 * moves its gridy down a row after each pair, so pairs appear in the order they are added.
 */
package com.renlara.lib.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PropertiesPanel extends JPanel
{
  GridBagConstraints    gbc;
  int                   hgap=0,
                        vgap=0;
  boolean               labelAlignLeft=false;

  /**
   * Pairs labels[i] with values[i]; values must have at least as many entries as labels.
   */
  public 
  PropertiesPanel(
    JLabel        labels[], 
    JComponent    values[]
  )
  {
    this();
    for (int i=0; i<labels.length; i++) {
      addPair(labels[i], values[i]);
    }
  }

  public 
  PropertiesPanel()
  {
    // Defaults to a 5-pixel gap between label and value, no extra row spacing, and right-aligned
    // labels.
    this(5, 0, false);
  }

  /*
   * @param  hgap  horizontal spacing between key label and value component
   * @param  vgap  vertical spacing between rows
   */
  public 
  PropertiesPanel(
    int       hgap, 
    int       vgap, 
    boolean   labelAlignLeft
  )
  {
    super(new GridBagLayout());
    this.hgap = hgap;
    this.vgap = vgap;
    this.labelAlignLeft = labelAlignLeft;
    gbc = new GridBagConstraints();
    gbc.anchor  = GridBagConstraints.WEST;
    gbc.gridy   = 0;
  }

  /**
   * Add a label, component pair to the panel.
   */
  public void 
  addPair(
    String          label, 
    JComponent      comp
  )
  {
    addPair(new JLabel(label), comp);
  }

  public void 
  addPair(
    JLabel          label, 
    JComponent      comp
  )
  {
    // Labels hug their value component on the right unless left alignment was requested.
    int anchor = GridBagConstraints.EAST;
    if (labelAlignLeft) {
      anchor = GridBagConstraints.WEST;
    }
    addPair(label, comp, anchor);
  }

  public void 
  addPair(
    JLabel          label, 
    JComponent      comp,
    int             labelAnchor
  )
  {
    // Links the label to its component for mnemonics and accessibility.
    label.setLabelFor(comp);

    // ASSERT: gbc.gridy always pointing to a new row

    gbc.gridx     = 0;
    gbc.weightx   = 0.0;
    gbc.fill      = GridBagConstraints.NONE;
    gbc.anchor    = labelAnchor;

    // The first row keeps zero insets; later rows get vgap above and clear the left inset that the
    // previous value set.
    if (gbc.gridy > 0) {
      gbc.insets.left = 0;
      gbc.insets.top  = vgap;
    }

    add(label, gbc);

    gbc.gridx++;
    // Only the value column takes extra width, so labels keep their preferred size.
    gbc.weightx   = 1.0;
    gbc.fill      = GridBagConstraints.HORIZONTAL;
    gbc.anchor    = GridBagConstraints.WEST;

    gbc.insets.left = hgap;

    add(comp, gbc);

    gbc.gridy++;
  }

}
