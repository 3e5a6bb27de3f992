// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.types.graph;

import gama.api.kernel.agent.IAgent;
import org.jgrapht.Graph;
import org.jgrapht.graph.DirectedWeightedPseudograph;

/** A graph of agents: nodes as vertices, roads as edges. */
public interface IGraph extends Graph<IAgent, IAgent> {
	class Directed extends DirectedWeightedPseudograph<IAgent, IAgent> implements IGraph {
		public Directed() {
			super(IAgent.class);
		}
	}
}
