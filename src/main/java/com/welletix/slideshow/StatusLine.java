/*
 * Builds a slideshow status bar. It has a left group (counter, file name, file size, progress
 * bar), a centre dimension label, and a right group (status text, repeat and random check boxes,
 * three-way scale selector). The constructor wires the caller's five actions into those controls,
 * and the public setters then only change the text, selection or progress of single parts. The
 * progress maximum starts at 0 and grows only through increaseMax, so the bar shows nothing until
 * callers raise it.
 */
package com.welletix.slideshow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class StatusLine extends JPanel {
    /**
     * Placement codes read only by the private add(JComponent, int); they are not layout
     * constraints.
     */
    private static final int LEFT = 0;
    private static final int CENTER = 1;
    private static final int RIGHT = 2;

    private JPanel left, right;
    private JProgressBar progress;
    private JLabel counter, filename, filesize, dimension, status;
    private SlideshowLabel sRepeat, sRandom;
    private MultiLabel sScale;

    private final String pixelsText, scaledText;

    /**
     * actions must hold exactly five entries in this order: repeat, random, then the scale actions
     * for none, over and all.
     */
    public StatusLine(Configuration lang, String versText, boolean repeat, boolean random, int scale, Action[] actions) throws IllegalArgumentException {
	if(actions.length != 5)
	    throw new IllegalArgumentException("Wrong number of actions");
	setLayout(new BorderLayout(0, 1));
	setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
	left = new JPanel();
	left.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 0));
	right = new JPanel();
	right.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 0));
	add(left, BorderLayout.WEST);
	add(right, BorderLayout.EAST);
	counter = new JLabel("0");
	// Overload resolution picks the private add(JComponent, int) over Container.add(Component,
	// int) because JComponent is more specific, so each part gets the bevel border and its group.
	add(counter, LEFT);
	filename = new JLabel("  ");
	add(filename, LEFT);
	filesize = new JLabel("  ");
	add(filesize, LEFT);
	progress = new JProgressBar(0, 0);
	add(progress, LEFT);
	dimension = new JLabel("  ");
	add(dimension, CENTER);
	status = new JLabel(versText);
	add(status, RIGHT);
	sRepeat = new SlideshowLabel(lang.getValue("status", "repeat"), repeat, actions[0]);
	sRandom = new SlideshowLabel(lang.getValue("status", "random"), random, actions[1]);
	String[] labels = { lang.getValue("status/scale", "none"), lang.getValue("status/scale", "over"), lang.getValue("status/scale", "all") };
	Action[] scaleActions = { actions[2], actions[3], actions[4] };
	sScale = new MultiLabel(labels, scaleActions, scale);
	add(sRepeat, RIGHT);
	add(sRandom, RIGHT);
	add(sScale, RIGHT);

	// The leading space joins the label to the numbers: setDimText(800, 600, 400, 300) yields
	// "800x600" + pixelsText + " (" + scaled word + " 400x300)".
	pixelsText = new StringBuffer(" ").append(lang.getValue("status", "pixels")).toString();
	scaledText = new StringBuffer(pixelsText).append(" (").append(lang.getValue("status", "scaled")).append(" ").toString();
    }

    public void setCounter(String text) {
	counter.setText(text);
    }

    public void initProgress() {
	progress.setValue(0);
    }

    public void setProgress(int value) {
	progress.setValue(value);
    }

    public void increaseProgress() {
	// The bar's model keeps the value within its range, so with a maximum of 0 the value stays 0.
	setProgress(getProgress()+1);
    }

    public int getProgress() {
	return progress.getValue();
    }

    public void increaseMax(int n) {
    	// The maximum accumulates across calls, and initProgress resets only the value, not this
    	// maximum.
    	int max = progress.getMaximum()+n;
    	progress.setMaximum(max);
    }

    public void setDimText(int w, int h) {
	String msg = new StringBuffer(String.valueOf(w)).append("x").append(h).append(pixelsText).toString();
	dimension.setText(msg);
    }

    public void setDimText(int w, int h, int sw, int sh) {
	String msg = new StringBuffer(String.valueOf(w)).append("x").append(h).append(scaledText).append(sw).append("x").append(sh).append(")").toString();
	dimension.setText(msg);
    }

    public void setFilename(String text) {
	filename.setText(text);
    }

    public void setFilesize(String text) {
	filesize.setText(text);
    }

    public void setRepeat(boolean b) {
	sRepeat.setSelected(b);
    }

    public void setRandom(boolean b) {
	sRandom.setSelected(b);
    }

    public void setScale(int b) {
	sScale.setState(b);
    }

    public void setStatus(String text) {
	status.setText(text);
    }

    private void add(JComponent comp, int location) {
	comp.setBorder(new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), new EmptyBorder(1, 2, 1, 2)));
	switch(location) {
	case LEFT:
	    left.add(comp);
	    break;
	case CENTER:
		// This bypasses both groups and puts the part in this panel's BorderLayout centre, so it
		// takes whatever width WEST and EAST leave.
		super.add(comp, BorderLayout.CENTER);
	    break;
	case RIGHT:
	    right.add(comp);
	    break;
	default:
	    // This is reached only if a caller passes a code other than the three constants.
	    throw new AssertionError(location);
	}
    }

    class SlideshowLabel extends JPanel {
	private JCheckBox content;

	public SlideshowLabel(String text, boolean b, Action action) {
	    setLayout(new BorderLayout(0, 0));
	    content = new JCheckBox(action);
	    // The label is set after construction because it should be the localized text, not
	    // whatever name the action supplies.
	    content.setText(text);
	    content.setSelected(b);
	    content.setFocusPainted(false);
	    // Only the outer bevel from add should show, so the check box's own border and focus ring
	    // are suppressed.
	    content.setBorderPainted(false);
	    content.setBorder(null);
	    add(content, BorderLayout.CENTER);
	}

	/**
	 * This changes only the check box state; it does not run the attached action.
	 */
	public void setSelected(boolean b) {
	    content.setSelected(b);
	}
    }
}
