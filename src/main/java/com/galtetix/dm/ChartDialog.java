/*
 * Shows the MIB table cells selected in a KTable as a chart in its own window, with a toolbar that
 * switches chart type, stacking, orientation and log scale, prints the chart, or closes the
 * window. The constructor checks the selection, builds a ChartModel through buildModel, styles the
 * chart and calls buildControls, which fills _controls. actionPerformed then reads those same
 * buttons and the chart's current type to decide each change. addRow pushes new time-series data
 * into the shared ChartModel and tells the chart to redraw.
 */
package com.galtetix.dm;

import com.galtetix.lib.snmp.SnmpException;
import com.galtetix.lib.ui.ChangedCellRenderer;
import com.galtetix.lib.ui.KTable;
import com.galtetix.lib.ui.KTableModel;
import com.galtetix.lib.ui.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.WindowConstants;

import jclass.chart.ChartDataModelUpdate;
import jclass.chart.ChartDataView;
import jclass.chart.JCAxis;
import jclass.chart.JCChart;
import jclass.chart.JCChartArea;

/**
 * Displays MIB table column data in true Chart form.
 *
 */
public class
ChartDialog
    extends JFrame
    implements ActionListener
{
  static final int    LINE = 0;
  static final int    AREA = 8;
  static final int    BAR = 9;
  static final int    PIE = 11;

  /**
   * Axis text uses the table's normal font face, three points smaller.
   */
  static final Font _AxisFont = new Font(
                      ChangedCellRenderer.getNormalFont().getName(),
                      Font.PLAIN,
                      ChangedCellRenderer.getNormalFont().getSize() - 3);

  /**
   * Each row holds a toolbar icon and its tooltip; the row order fixes the _controls index, and
   * the tooltip's first letter is what actionPerformed switches on.
   */
  static final Object _ButtonAttr[][] = {
                  { Util.loadIcon("bitmaps/stacked.gif"), "Stacked" },
                  { Util.loadIcon("bitmaps/horizontal.gif"), "Horizontal" },
                  { Util.loadIcon("bitmaps/logscale.gif"), "log Scale" },
                  { Util.loadIcon("bitmaps/LineGraph.gif"), "Line Chart"},
                  { Util.loadIcon("bitmaps/AreaGraph.gif"), "Area Chart"},
                  { Util.loadIcon("bitmaps/BarGraph.gif"), "Bar Chart"},
                  { Util.loadIcon("bitmaps/Print.gif"), "Print Graph..."},
                };

  /**
   * Parallel to _ButtonAttr: 0-2 are the stacked, horizontal and log toggles, 3-5 the line, area
   * and bar choices, 6 print; for pie charts only index 6 is filled.
   */
  protected AbstractButton
                        _controls[];

  protected JButton _close;
  protected JCChart         _chart;
  protected ChartModel      _chartModel;

  public
  ChartDialog(
    JFrame      parent,
    int         type,
    KTable      tbl,
    String      title
  )
    throws SnmpException
  {
    // The line-chart toolbar icon also serves as the window icon.
    setIconImage(((ImageIcon)_ButtonAttr[3][0]).getImage());
    int     selrow[] = tbl.getSelectedRows();
    int     selcol[] = tbl.getSelectedColumns();

    // A pie chart is refused only when the selection spans more than one row and more than one
    // column.
    if (selrow.length>1 && selcol.length>1 && type==PIE) {
      throw new SnmpException("Pie charts must have single dataset");
    }
    KTableModel model = (KTableModel)tbl.getModel();

    // The model is built before the chart so it can be set as the data source further down.
    _chartModel = buildModel(model, selrow, selcol, type);

    _chart = new JCChart(type);

    JCChartArea ca = _chart.getChartArea();
    ca.setForeground(Color.white);
    ca.setBackground(Color.black);
    ca.setFont(_AxisFont);
    ca.setBorderWidth(2);

    ChartDataView dataView  = _chart.getDataView(0);

    // Set up the X axis
    JCAxis xaxis = dataView.getXAxis();
    // The annotation method is changed only when the data comes from a single row or a single
    // column.
    if (selrow.length==1 || selcol.length==1) {
      xaxis.setAnnotationMethod(2);
    }
    xaxis.getGridStyle().getLineStyle().setColor(Color.lightGray);
    xaxis.setGridIsShowing(true);

    dataView.getYAxis().setGridIsShowing(true);
    dataView.getYAxis().getGridStyle().getLineStyle().setColor(Color.lightGray);

    // show series labels on chart
    dataView.setAutoLabel(true);

    // Lay out and set the legend properties.
    _chart.getLegend().setIsShowing(true);
    // With several rows selected, each row is a series; otherwise the columns are. For example 3
    // rows of one column give nSel 3, which keeps the legend placement below and a 500-pixel-wide
    // window, while 8 columns of one row give 620.
    int     nSel = selrow.length>1 ? selrow.length : selcol.length;
    if (nSel <= 5) {
      _chart.getLegend().setAnchor(32);
      _chart.getLegend().setOrientation(0);
    }

    dataView.setDataSource(_chartModel);

    JPanel cntrPanel = new JPanel(new BorderLayout());
    cntrPanel.add("Center",_chart);
    cntrPanel.add("North",buildControls(type));
    getContentPane().add(cntrPanel);

    setSize(new Dimension(nSel <= 5 ? 500 : 620, 400));
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

    // When both rows and columns are multiple, the caller's title is used unchanged.
    if (selrow.length>1 && selcol.length>1) {
    }
    else {
      // Several rows share one column, so that column's header names the chart; otherwise the
      // first selected row's column-0 value does. Either way at least one cell must be selected.
      String    subtitle = selrow.length>1 ?
                              model.getHeaders()[selcol[0]] :
                              model.getValueAt(selrow[0],0).toString();
      title = title + ", " + subtitle;
    }
    setTitle(title);
  }

  /**
   * Factory hook called from the constructor so a subclass can supply another ChartModel; it runs
   * before _chart exists.
   */
  protected ChartModel
  buildModel(
    KTableModel             model,
    int[]                   selrow,
    int[]                   selcol,
    int                     type
  )
    throws SnmpException
  {
    return new ChartModel(model, selrow, selcol, type);
  }

  protected JPanel
  buildControls(int type)
  {
    JPanel cntrPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));

    _controls = new AbstractButton[_ButtonAttr.length];

    // pie charts get no stack, flip, scale or chart type controls
    if (type != PIE) {
      // The first three rows of _ButtonAttr become independent toggles.
      for (int i=0; i<3; ++i) {
        _controls[i] = new JToggleButton((ImageIcon)_ButtonAttr[i][0]);
        cntrPanel.add(makeButton(_controls[i],(String)_ButtonAttr[i][1]));
      }

      cntrPanel.add(new JLabel(" "));

      ButtonGroup group = new ButtonGroup();
      // The three chart-type buttons share a ButtonGroup, so at most one is selected at a time.
      for (int i=3; i<6; ++i) {
        _controls[i] = new JToggleButton((ImageIcon)_ButtonAttr[i][0]);
        group.add(_controls[i]);
        cntrPanel.add(makeButton(_controls[i],(String)_ButtonAttr[i][1]));
      }
      // The initial selection matches the type passed in; line charts cannot stack, so the stacked
      // toggle starts disabled for them.
      if (type == LINE) {
        _controls[3].setSelected(true);
        _controls[0].setEnabled(false);
      }
      else if (type == AREA) {
        _controls[4].setSelected(true);
      }
      else {
        _controls[5].setSelected(true);
      }

      cntrPanel.add(new JLabel(" "));
    }


    _controls[6] = new JButton((ImageIcon)_ButtonAttr[6][0]);
    cntrPanel.add(makeButton(_controls[6],(String)_ButtonAttr[6][1]));

    cntrPanel.add(new JLabel(" "));

    // Close has no tooltip and is matched by reference in actionPerformed.
    _close = new JButton("Close");

    _close.setMargin(DMPanel._Insets);
    _close.addActionListener(this);
    cntrPanel.add(_close);

    return cntrPanel;
  }

  protected AbstractButton
  makeButton(AbstractButton b, String toolTip)
  {
    b.setToolTipText(toolTip);
    b.setMargin(Util.getNoBorder());
    b.addActionListener(this);
    return b;
  }

  public void
  actionPerformed(ActionEvent e)
  {
    // Close is tested first because it has no tooltip, so getToolTipText would return null and the
    // dispatch below would fail on it.
    if (e.getSource() == _close) {
      dispose();
      return;
    }
    boolean isSelected = ((AbstractButton)e.getSource()).isSelected();
    ChartDataView dataView = _chart.getDataView(0);
    // buttons are told apart by the first letter of their tooltip
    switch (((AbstractButton)e.getSource()).getToolTipText().charAt(0))
    {
    case 'S':
    {
      // toggle between plain and stacked variants (10 = stacked bar, 12 = stacked area)
      switch (dataView.getChartType())
      {
      case 10:
        dataView.setChartType(BAR);
        break;

      case 12:
        dataView.setChartType(AREA);
        break;

      case AREA:
        dataView.setChartType(12);
        break;

      case BAR:
        dataView.setChartType(10);
        break;
      }
      break;
    }

    case 'H':
      dataView.setIsInverted(isSelected);
      break;

    // Lower-case 'l' keeps "log Scale" apart from "Line Chart".
    case 'l':
      dataView.getYAxis().setIsLogarithmic(isSelected);
      break;

    // Area and bar re-enable stacking and keep the stacked toggle's current state, so a stacked
    // bar becomes a stacked area.
    case 'A':
      _controls[0].setEnabled(true);
      dataView.setChartType(_controls[0].isSelected() ? 12 : AREA);
      break;

    case 'B':
      _controls[0].setEnabled(true);
      dataView.setChartType(_controls[0].isSelected() ? 10 : BAR);
      break;

    case 'L':
      dataView.setChartType(LINE);
      _controls[0].setEnabled(false);
      break;

    case 'P':
    {
      // getPrintJob returns null when the print dialog is cancelled, and then nothing is printed.
      PrintJob pjob = Toolkit.getDefaultToolkit().getPrintJob(this,"",null);
      if (pjob != null) {
        Graphics graphics = pjob.getGraphics();
        _chart.printAll(graphics);
        graphics.dispose();
        pjob.end();
      }
      break;
    }
    default:
      break;
    }
  }

  /**
   * Accepts notification of new time series data.
   */
  protected void
  addRow(long       seconds)
    throws SnmpException
  {
    // The current chart type goes along so the model can shape the new row for it.
    _chartModel.addRow(seconds, _chart.getDataView(0).getChartType());
    _chartModel.notifyObservers(
                          new ChartDataModelUpdate(14, 0, 0));

  }
}
