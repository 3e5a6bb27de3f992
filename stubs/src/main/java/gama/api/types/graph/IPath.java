// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.types.graph;

import gama.api.kernel.agent.IAgent;
import java.util.List;

public interface IPath {
	/** The roads of the path, in order. */
	List<IAgent> getEdgeList();
}
