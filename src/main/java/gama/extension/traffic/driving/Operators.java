package gama.extension.traffic.driving;

import gama.api.kernel.agent.IAgent;
import gama.api.runtime.IScope;
import gama.api.types.graph.IGraph;
import gama.api.types.misc.IContainer;
import java.util.ArrayList;
import java.util.List;
import org.locationtech.jts.geom.Coordinate;

public class Operators {

	/**
	 * as_driving_graph: a directed graph with one edge a road, from the node nearest its first point to the node
	 * nearest its last, weighted by its length; sets the roads' nodes and segments and the nodes' roads in and out.
	 */
	public static IGraph spatialDrivingFromEdges(IScope scope, IContainer roads, IContainer nodes) {
		IGraph graph = new IGraph.Directed();
		for (Object node : nodes)
			graph.addVertex((IAgent) node);
		for (Object o : roads) {
			IAgent road = (IAgent) o;
			List<Coordinate> points = road.getPoints();
			IAgent source = DrivingSkill.nearest(graph.vertexSet(), points.get(0));
			IAgent target = DrivingSkill.nearest(graph.vertexSet(), points.get(points.size() - 1));
			List<Double> lengths = new ArrayList<>();
			for (int i = 1; i < points.size(); i++)
				lengths.add(points.get(i - 1).distance(points.get(i)));
			road.setAttribute("segment_lengths", lengths);
			RoadSkill.setNumSegments(road, lengths.size());
			RoadSkill.setSourceNode(road, source);
			RoadSkill.setTargetNode(road, target);
			RoadNodeSkill.getRoadsOut(source).add(road);
			RoadNodeSkill.getRoadsIn(target).add(road);
			graph.addEdge(source, target, road);
			graph.setEdgeWeight(road, RoadSkill.length(road));
		}
		return graph;
	}
}
