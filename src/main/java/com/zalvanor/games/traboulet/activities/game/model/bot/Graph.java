/*
 * Provides hooks that the search calls to trace its tree of nodes, cuts and best paths. Every hook
 * has an empty body and pushGraphNode returns null, so the calls from MiniMax change no state. No
 * method here writes the static fields.
 */
package com.zalvanor.games.traboulet.activities.game.model.bot;

import com.zalvanor.games.traboulet.activities.game.common.MoveSequence;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Graph class
 */
class Graph {
	private static final boolean DEBUG = false;

	static class GraphNode {
		public String sequence_;
		public boolean cut_ = false;
		public GraphNode path_ = null;

		int depth_;
		String name_;

		public GraphNode(int depth, int alpha, int beta) {
			this.depth_ = depth;
			// A node's name is "N" followed by the current size of graph. The equals and hashCode
			// below compare only that name, and the alpha and beta arguments are not stored.
			this.name_ = "N" + graph.size();
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.name_ == null) ? 0 : this.name_.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (this.getClass() != obj.getClass())
				return false;
			GraphNode other = (GraphNode) obj;
			if (this.name_ == null) {
				if (other.name_ != null)
					return false;
			} else if (!this.name_.equals(other.name_))
				return false;
			return true;
		}

	}

	/** Logger for this class. */
	private static final Logger logger_ = LoggerFactory.getLogger(Graph.class);
	private static String sequence_;

	private static List<GraphNode> graph = new ArrayList<GraphNode>();

	public static void start() {
	}

	public static void end() {
	}

	private static void write(String string) {
	}

	static GraphNode pushGraphNode(int depth, int alpha, int beta) {
		return null;
	}

	public static void setSequence(MoveSequence sequence) {
	}

	static void popGraphNode(GraphNode node, Result result) {
	}

	public static void cut(GraphNode node) {
	}

	public static void markPath(GraphNode node) {
	}

}
