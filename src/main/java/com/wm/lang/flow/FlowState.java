package com.wm.lang.flow;

import com.wm.data.IData;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Locale;

/**
 * Runs a flow on a pipeline: each element is initialized as it is pushed and invoked until it is
 * done. An exit ends the elements up to the one it comes from; a FAILURE from "$flow" reaches the
 * caller as an exception with the localized message.
 */
public class FlowState {
	private final IData pipeline;
	private final Locale locale = Locale.getDefault();
	private final Deque<Frame> stack = new ArrayDeque<Frame>();
	private Frame current;
	private FlowExit exit;

	/** An element being run, and the position of its next child. */
	static class Frame {
		final FlowElement element;
		int next;
		boolean done;

		Frame(FlowElement element) {
			this.element = element;
		}
	}

	public FlowState(IData pipeline) {
		this.pipeline = pipeline;
	}

	/**
	 * Runs the flow from this element.
	 */
	public void invoke(FlowElement element) {
		push(element);
		run();
	}

	/**
	 * Continues an element restored from its state values, without initializing it again.
	 */
	public void resume(FlowElement element) {
		stack.push(new Frame(element));
		run();
	}

	private void run() {
		while (!stack.isEmpty()) {
			current = stack.peek();
			if (current.done)
				stack.pop();
			else
				current.element.invoke(this);
		}
		if (exit != null && FlowExit.signalOptions[1].equals(exit.getSignal()))
			throw new RuntimeException(exit.getLocalizedMessage(locale));
	}

	private FlowElement push(FlowElement element) {
		stack.push(new Frame(element));
		element.init(this);
		return element;
	}

	/**
	 * Sets the child of the current element that pushNextNode pushes.
	 */
	public void setNextNode(int index) {
		current.next = index;
	}

	/**
	 * Pushes the next enabled child of the current element.
	 *
	 * @return the pushed child, or null when there is none
	 */
	public FlowElement pushNextNode() {
		FlowElement[] nodes = current.element.getNodes();
		while (nodes != null && current.next < nodes.length) {
			FlowElement node = nodes[current.next++];
			if (node.isEnabled())
				return push(node);
		}
		return null;
	}

	public void setDone(boolean done) {
		current.done = done;
	}

	public IData getPipeline() {
		return pipeline;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setExit(FlowExit exit) {
		this.exit = exit;
	}

	/**
	 * @return whether an exit is under way
	 */
	public boolean shouldExit(FlowElement element) {
		return exit != null;
	}

	/**
	 * The current element leaves for the exit; the exit ends at the element it comes from.
	 */
	public void willExit() {
		if (exit.getFrom().equals(current.element.getName()))
			exit = null;
	}

	@Override
	public String toString() {
		return "FlowState at " + (current == null ? "start" : current.element.getVerboseName()) + ", depth " + stack.size();
	}
}
