package com.wm.lang.ns.search;

/**
 * The body of a search result in a flow; empty when the result needs no extra data.
 */
public class FlowBody {
}
