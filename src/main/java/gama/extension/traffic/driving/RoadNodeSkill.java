package gama.extension.traffic.driving;

import static gama.extension.traffic.driving.DrivingSkill.get;

import gama.api.kernel.agent.IAgent;
import java.util.List;
import java.util.Map;

/** The skill intersection_skill: a node of the driving graph, with its roads, stops and blocks. */
public class RoadNodeSkill {

	public static List<IAgent> getRoadsIn(IAgent node) { return get(node, "roads_in"); }
	public static void setRoadsIn(IAgent node, List<IAgent> roads) { node.setAttribute("roads_in", roads); }
	public static List<IAgent> getRoadsOut(IAgent node) { return get(node, "roads_out"); }
	public static void setRoadsOut(IAgent node, List<IAgent> roads) { node.setAttribute("roads_out", roads); }
	public static List<IAgent> getPriorityRoads(IAgent node) { return get(node, "priority_roads"); }
	public static void setPriorityRoads(IAgent node, List<IAgent> roads) { node.setAttribute("priority_roads", roads); }
	/** stop[i]: the roads whose vehicles meet a stop of kind i. */
	public static List<List<IAgent>> getStop(IAgent node) { return get(node, "stop"); }
	public static void setStop(IAgent node, List<List<IAgent>> stop) { node.setAttribute("stop", stop); }
	/** Vehicle -> the roads it blocks at this node. */
	public static Map<IAgent, List<IAgent>> getBlock(IAgent node) { return get(node, "block"); }
	public static void setBlock(IAgent node, Map<IAgent, List<IAgent>> block) { node.setAttribute("block", block); }
}
