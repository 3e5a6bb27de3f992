package gama.extension.traffic.driving;

import static gama.extension.traffic.driving.DrivingSkill.get;

import gama.api.kernel.agent.IAgent;
import gama.api.runtime.IScope;
import java.util.List;

/** The skill road_skill: a road of the driving graph, its lanes and the vehicles on them. */
public class RoadSkill {

	public static List<IAgent> getAgents(IAgent road) { return get(road, "all_agents"); }
	public static void setAgents(IAgent road, List agents) { road.setAttribute("all_agents", agents); }
	public static IAgent getSourceNode(IAgent road) { return get(road, "source_node"); }
	public static void setSourceNode(IAgent road, IAgent node) { road.setAttribute("source_node", node); }
	public static IAgent getTargetNode(IAgent road) { return get(road, "target_node"); }
	public static void setTargetNode(IAgent road, IAgent node) { road.setAttribute("target_node", node); }
	public static int getNumLanes(IAgent road) { return get(road, "num_lanes"); }
	public static void setNumLanes(IAgent road, int n) { road.setAttribute("num_lanes", n); }
	public static int getNumSegments(IAgent road) { return get(road, "num_segments"); }
	public static void setNumSegments(IAgent road, int n) { road.setAttribute("num_segments", n); }
	public static IAgent getLinkedRoad(IAgent road) { return get(road, "linked_road"); }
	public static void setLinkedRoad(IAgent road, IAgent linked) { road.setAttribute("linked_road", linked); }
	public static double getMaxSpeed(IAgent road) { return get(road, "maxspeed"); }
	public static void setMaxSpeed(IAgent road, double speed) { road.setAttribute("maxspeed", speed); }
	public static List<Double> getSegmentLengths(IAgent road) { return get(road, "segment_lengths"); }
	/** One list a lane, each holding that lane's vehicles from the front (nearest the road's end) to the back. */
	public static List<List<IAgent>> getVehicleOrdering(IAgent road) { return get(road, "vehicle_ordering"); }
	public static void setVehicleOrdering(IAgent road, List<List<IAgent>> ordering) { road.setAttribute("vehicle_ordering", ordering); }

	static double length(IAgent road) {
		return getSegmentLengths(road).stream().mapToDouble(Double::doubleValue).sum();
	}

	/** Puts the vehicle on this road at its entry, from lane up; false when those lanes are not the road's. */
	public Boolean primRegister(IScope scope) {
		IAgent road = scope.getAgent(), vehicle = (IAgent) scope.getArg("agent");
		int lane = (Integer) scope.getArg("lane");
		if (lane < 0 || lane + DrivingSkill.getNumLanesOccupied(vehicle) > getNumLanes(road)) return false;
		boolean against = DrivingSkill.getCurrentTarget(vehicle) == getTargetNode(road);
		getAgents(road).add(vehicle);
		DrivingSkill.setCurrentRoad(vehicle, road);
		DrivingSkill.setViolatingOneway(vehicle, against);
		DrivingSkill.setCurrentTarget(vehicle, against ? getSourceNode(road) : getTargetNode(road));
		DrivingSkill.place(vehicle, road, length(road));
		DrivingSkill.toLane(vehicle, road, lane);
		return true;
	}
}
