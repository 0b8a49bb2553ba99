/*
 * Shows a desktop window where a domain is typed and two buttons look up Libra configuration
 * through LibraConfigTxtDiscover, writing the result into a read-only text area. Both buttons
 * first resolve the typed text with getDnsPublicDomain. One then shows the raw TXT data, and the
 * other shows the sorted set of LibraConfigRecord entries, one per line. main builds the frame,
 * whose constructor reads the desktop scale factor, and then calls initAndShowUI, which builds the
 * layout, wires the listeners, applies the scale and shows the window.
 */
package com.quanelia.libra.saal.ui;

import com.quanelia.libra.saal.dns.txt.LibraConfigRecord;
import com.quanelia.libra.saal.dns.txt.LibraConfigTxtDiscover;
import com.quanelia.libra.saal.utils.ScreenUtils;
import com.quanelia.libra.saal.utils.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LibraConfigTxtDesktop extends JFrame {
	private static final long serialVersionUID = 4112437093264412336L;
	/**
	 * Desktop scale factor, read once in the constructor; 1.0 means no scaling, and any other
	 * value enlarges both the components and the window in initAndShowUI.
	 */
	private double scaleFactor = 1.0D;

	public LibraConfigTxtDesktop() {
		this.scaleFactor = ScreenUtils.getScaleFactorForDestkop();
	}

	private void initAndShowUI() {
		setTitle("Configuraciones Libra DNS");
		// Uses 1024x768 as the base size but shrinks either side to the screen when the screen is
		// smaller, before any scaling.
		setSize(Math.min(1024, ScreenUtils.getScreenWidth()), Math.min(768, ScreenUtils.getScreenHeight()));
		// 3 is JFrame.EXIT_ON_CLOSE, so closing this window ends the program.
		setDefaultCloseOperation(3);
		setLayout(new BorderLayout());

		JPanel panelTop = new JPanel(new BorderLayout());

		JLabel labelDns = new JLabel("Dominio");
		final JTextField inputDns = new JTextField(50);

		panelTop.add(labelDns, "West");
		panelTop.add(inputDns, "Center");

		JPanel panelBtns = new JPanel(new FlowLayout(1));
		JButton btnDnsTxtData = new JButton("Registro Txt");
		JButton btnDnsFullData = new JButton("Procesar datos");

		panelBtns.add(btnDnsTxtData);
		panelBtns.add(btnDnsFullData);

		panelTop.add(panelBtns, "South");

		add(panelTop, "North");

		JTextArea textArea = new JTextArea(5, 20);

		JScrollPane scrollPane = new JScrollPane(textArea);
		textArea.setEditable(false);
		add(scrollPane, "Center");

		btnDnsTxtData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String dns = inputDns.getText();
				StringBuffer sb = new StringBuffer();
				// Output is gathered and written in finally, so a lookup that fails after the
				// domain resolved still shows the domain lines followed by the ERROR block with
				// the exception message.
				try {
					String dominioPublico = LibraConfigTxtDiscover.getDnsPublicDomain(dns);
					sb.append("Dominio:");
					sb.append("\n");
					sb.append("  " + dominioPublico);
					sb.append("\n");

					String txtData = LibraConfigTxtDiscover.getLibraConfigDataFromNameServiceDomain(dominioPublico);
					sb.append("TXT:");
					sb.append("\n");
					sb.append("  " + txtData);
				} catch (Exception ex) {
					sb.append("ERROR:");
					sb.append("\n");
					sb.append("  " + ex.getMessage());
				} finally {
					textArea.setText(sb.toString());
				}
			}
		});
		btnDnsFullData.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String dns = inputDns.getText();
				StringBuffer sb = new StringBuffer();
				try {
					String dominioPublico = LibraConfigTxtDiscover.getDnsPublicDomain(dns);
					sb.append("Dominio:");
					sb.append("\n");
					sb.append("  " + dominioPublico);
					sb.append("\n");

					sb.append("Configuraciones:");
					sb.append("\n");

					Set<LibraConfigRecord> records = LibraConfigTxtDiscover
							.getDnsSortedRecordFromDomain(dominioPublico);

					// A null set and an empty set both produce the same notice instead of an empty
					// list.
					if ((records == null) || (records.isEmpty())) {
						sb.append("  NO SE HA RECUPERADO NINGUNA CONFIGURACIÓN EN EL DNS SOLICITADO!!");
					} else {
						for (LibraConfigRecord record : records) {
							sb.append("  " + record.toString());
							sb.append("\n");
						}
					}
				} catch (Exception ex) {
					sb.append("- ERROR:");
					sb.append("\n");
					sb.append("  " + ex.getMessage());
				} finally {
					textArea.setText(sb.toString());
				}
			}
		});
		// Runs after all components are added so that every one of them is scaled; the size set
		// above is then multiplied, for example 1024x768 at 1.5 becomes 1536x1152, with fractions
		// dropped by the int cast.
		if (this.scaleFactor != 1.0D) {
			SwingUtils.scaleComponent(this, this.scaleFactor, true);
			Dimension currentSize = getSize();
			int newWidth = (int) (currentSize.width * this.scaleFactor);
			int newHeight = (int) (currentSize.height * this.scaleFactor);
			setSize(newWidth, newHeight);
		}
		setVisible(true);
	}

	public static void main(String[] args) {
		LibraConfigTxtDesktop jf = new LibraConfigTxtDesktop();
		jf.initAndShowUI();
	}
}
