package gama.extension.traffic.driving;

import gama.api.kernel.agent.IAgent;
import gama.api.runtime.IScope;
import gama.api.types.graph.IPath;
import gama.api.types.graph.IGraph;
import java.util.*;
import java.util.function.ToDoubleFunction;
import java.util.function.UnaryOperator;
import org.jgrapht.Graph;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.shortestpath.DijkstraShortestPath;
import org.jgrapht.graph.AsUndirectedGraph;
import org.locationtech.jts.geom.Coordinate;

/**
 * The skill driving: vehicles that follow paths on a driving graph, car-following with the intelligent driver model
 * and changing lanes with MOBIL. Its state lives in the agent's attributes, named as the registered variables.
 */
@SuppressWarnings("unchecked")
public class DrivingSkill {

	/** The class the skill driving is registered with; its variables and actions are DrivingSkill's. */
	public static class NewDrivingSkill extends DrivingSkill {}

	public static double getSpeed(IAgent v) { return get(v, "speed"); }
	public static void setSpeed(IAgent v, double speed) { v.setAttribute("speed", speed); }
	/** The skill computes the acceleration: a model's assignment leaves it as it is. */
	public static void setAccelerationReadOnly(IAgent v, double acceleration) {}
	public static IPath getCurrentPath(IAgent v) { return get(v, "current_path"); }
	public static void setCurrentPath(IAgent v, IPath path) { v.setAttribute("current_path", path); }
	public static IAgent getFinalTarget(IAgent v) { return get(v, "final_target"); }
	public static void setFinalTarget(IAgent v, IAgent node) { v.setAttribute("final_target", node); }
	public static IAgent getCurrentTarget(IAgent v) { return get(v, "current_target"); }
	public static void setCurrentTarget(IAgent v, IAgent node) { v.setAttribute("current_target", node); }
	public static int getCurrentIndex(IAgent v) { return get(v, "current_index"); }
	public static void setCurrentIndex(IAgent v, int index) { v.setAttribute("current_index", index); }
	public static double getSafetyDistanceCoeff(IAgent v) { return get(v, "safety_distance_coeff"); }
	public static void setSafetyDistanceCoeff(IAgent v, double coeff) { v.setAttribute("safety_distance_coeff", coeff); }
	public static double getMinSafetyDistance(IAgent v) { return get(v, "min_safety_distance"); }
	public static int getLowestLane(IAgent v) { return get(v, "lowest_lane"); }
	public static void setLowestLane(IAgent v, int lane) { v.setAttribute("lowest_lane", lane); }
	public static int getNumLanesOccupied(IAgent v) { return get(v, "num_lanes_occupied"); }
	public static void setNumLanesOccupied(IAgent v, int n) { v.setAttribute("num_lanes_occupied", n); }
	public static double getVehicleLength(IAgent v) { return get(v, "vehicle_length"); }
	public static double getSpeedCoeff(IAgent v) { return get(v, "speed_coeff"); }
	public static void setSpeedCoeff(IAgent v, double coeff) { v.setAttribute("speed_coeff", coeff); }
	public static double getMaxSpeed(IAgent v) { return get(v, "max_speed"); }
	public static void setMaxSpeed(IAgent v, Double speed) { v.setAttribute("max_speed", speed); }
	public static double getTimeHeadway(IAgent v) { return get(v, "time_headway"); }
	public static double getMaxAcceleration(IAgent v) { return get(v, "max_acceleration"); }
	public static void setMaxAcceleration(IAgent v, double acceleration) { v.setAttribute("max_acceleration", acceleration); }
	public static double getMaxDeceleration(IAgent v) { return get(v, "max_deceleration"); }
	public static double getDeltaIDM(IAgent v) { return get(v, "delta_idm"); }
	public static double getPolitenessFactor(IAgent v) { return get(v, "politeness_factor"); }
	public static double getMaxSafeDeceleration(IAgent v) { return get(v, "max_safe_deceleration"); }
	public static double getAccGainThreshold(IAgent v) { return get(v, "acc_gain_threshold"); }
	public static double getAccBias(IAgent v) { return get(v, "acc_bias"); }
	public static double getLCCooldown(IAgent v) { return get(v, "lane_change_cooldown"); }
	public static double getTimeSinceLC(IAgent v) { return get(v, "time_since_lane_change"); }
	public static void setTimeSinceLC(IAgent v, double time) { v.setAttribute("time_since_lane_change", time); }
	public static boolean canIgnoreOneway(IAgent v) { return get(v, "ignore_oneway"); }
	public static boolean isViolatingOneway(IAgent v) { return get(v, "violating_oneway"); }
	public static void setViolatingOneway(IAgent v, boolean violating) { v.setAttribute("violating_oneway", violating); }
	public static IAgent getCurrentRoad(IAgent v) { return get(v, "current_road"); }
	public static void setCurrentRoad(IAgent v, IAgent road) { v.setAttribute("current_road", road); }
	public static IAgent getNextRoad(IAgent v) { return get(v, "next_road"); }
	public static void setNextRoad(IAgent v, IAgent road) { v.setAttribute("next_road", road); }
	public static boolean isUsingLinkedRoad(IAgent v) { return get(v, "using_linked_road"); }
	public static void setUsingLinkedRoad(IAgent v, boolean using) { v.setAttribute("using_linked_road", using); }
	public static List<Integer> getAllowedLanes(IAgent v) { return get(v, "allowed_lanes"); }
	public static int getLinkedLaneLimit(IAgent v) { return get(v, "linked_lane_limit"); }
	public static void setLinkedLaneLimit(IAgent v, int limit) { v.setAttribute("linked_lane_limit", limit); }
	public static int getLaneChangeLimit(IAgent v) { return get(v, "lane_change_limit"); }
	public static double getProbaUseLinkedRoad(IAgent v) { return get(v, "proba_use_linked_road"); }
	public static void setProbaUseLinkedRoad(IAgent v, double proba) { v.setAttribute("proba_use_linked_road", proba); }
	public static double getProbaRespectPriorities(IAgent v) { return get(v, "proba_respect_priorities"); }
	public static void setProbaRespectPriorities(IAgent v, double proba) { v.setAttribute("proba_respect_priorities", proba); }
	public static List<Double> getProbasRespectStops(IAgent v) { return get(v, "proba_respect_stops"); }
	public static void setProbasRespectStops(IAgent v, List<Double> probas) { v.setAttribute("proba_respect_stops", probas); }
	public static double getProbaBlockNode(IAgent v) { return get(v, "proba_block_node"); }
	public static void setProbaBlockNode(IAgent v, double proba) { v.setAttribute("proba_block_node", proba); }
	public static boolean getRightSideDriving(IAgent v) { return get(v, "right_side_driving"); }
	public static void setRightSideDriving(IAgent v, boolean right) { v.setAttribute("right_side_driving", right); }
	public static double getDistanceToGoal(IAgent v) { return get(v, "distance_to_goal"); }
	public static void setDistanceToGoal(IAgent v, Double distance) { v.setAttribute("distance_to_goal", distance); }
	public static double getDistanceToCurrentTarget(IAgent v) { return get(v, "distance_to_current_target"); }
	public static void setDistanceToCurrentTarget(IAgent v, double distance) { v.setAttribute("distance_to_current_target", distance); }
	public static int getSegmentIndex(IAgent v) { return get(v, "segment_index_on_road"); }
	public static void setSegmentIndex(IAgent v, int index) { v.setAttribute("segment_index_on_road", index); }
	public static IAgent getLeadingVehicle(IAgent v) { return get(v, "leading_vehicle"); }
	public static void setLeadingVehicleReadOnly(IAgent v, IAgent leader) {}
	public static double getLeadingDistance(IAgent v) { return get(v, "leading_distance"); }
	public static void setLeadingDistanceReadOnly(IAgent v, Double distance) {}
	public static double getLeadingSpeed(IAgent v) { return get(v, "leading_speed"); }
	public static void setLeadingSpeedReadOnly(IAgent v, Double speed) {}

	/** The attribute name of agent, as the type that the caller expects. */
	static <T> T get(IAgent agent, String name) {
		return (T) agent.getAttribute(name);
	}

	/** The agent of agents nearest to point. */
	static IAgent nearest(Collection<IAgent> agents, Coordinate point) {
		return Collections.min(agents, Comparator.comparingDouble(a -> a.getLocation().distance(point)));
	}

	/**
	 * Puts vehicle v on road, distance metres before the end it travels towards: sets its location, the segment
	 * holding it and the distance to the end of that segment it heads to.
	 */
	static void place(IAgent v, IAgent road, double distance) {
		List<Coordinate> points = road.getPoints();
		List<Double> lengths = RoadSkill.getSegmentLengths(road);
		boolean against = isViolatingOneway(v);
		double along = against ? distance : RoadSkill.length(road) - distance;
		int segment = 0;
		while (segment < lengths.size() - 1 && along > lengths.get(segment))
			along -= lengths.get(segment++);
		Coordinate a = points.get(segment), b = points.get(segment + 1);
		double f = lengths.get(segment) == 0 ? 0 : Math.max(0, Math.min(1, along / lengths.get(segment)));
		Coordinate location = new Coordinate(a.x + f * (b.x - a.x), a.y + f * (b.y - a.y));
		v.setLocation(location);
		setDistanceToCurrentTarget(v, distance);
		setSegmentIndex(v, segment);
		setDistanceToGoal(v, location.distance(against ? a : b));
	}

	/** Moves v into lanes lane .. lane + num_lanes_occupied - 1 of road, each lane's list kept from front to back. */
	static void toLane(IAgent v, IAgent road, int lane) {
		int k = getNumLanesOccupied(v);
		List<List<IAgent>> ordering = RoadSkill.getVehicleOrdering(road);
		while (ordering.size() < lane + k)
			ordering.add(new ArrayList<>());
		ordering.forEach(l -> l.remove(v));
		double distance = getDistanceToCurrentTarget(v);
		for (List<IAgent> l : ordering.subList(lane, lane + k)) {
			int i = 0;
			while (i < l.size() && getDistanceToCurrentTarget(l.get(i)) <= distance)
				i++;
			l.add(i, v);
		}
		setLowestLane(v, lane);
		setUsingLinkedRoad(v, lane + k > RoadSkill.getNumLanes(road));
	}

	/** Takes v off its road; false when it was on none. */
	static boolean unregister(IAgent v) {
		IAgent road = getCurrentRoad(v);
		if (road == null) return false;
		RoadSkill.getAgents(road).remove(v);
		RoadSkill.getVehicleOrdering(road).forEach(l -> l.remove(v));
		setCurrentRoad(v, null);
		return true;
	}

	public Boolean primUnregister(IScope scope) {
		return unregister(scope.getAgent());
	}

	/** Min(max_speed, the road's maxspeed x speed_coeff). */
	static double desiredSpeed(IAgent v, IAgent road) {
		return Math.min(getMaxSpeed(v), RoadSkill.getMaxSpeed(road) * getSpeedCoeff(v));
	}

	static double safetyDistance(IAgent v) {
		return Math.max(getMinSafetyDistance(v), getSafetyDistanceCoeff(v) * getSpeed(v));
	}

	/** The space between v and the back of the vehicle ahead of it. */
	static double gap(IAgent v, IAgent ahead) {
		return getDistanceToCurrentTarget(v) - getDistanceToCurrentTarget(ahead) - getVehicleLength(ahead);
	}

	/** The nearest vehicle other than v in lanes low .. low + k - 1 of its road, ahead of v or behind it. */
	static IAgent neighbour(IAgent v, int low, int k, boolean ahead) {
		List<List<IAgent>> ordering = RoadSkill.getVehicleOrdering(getCurrentRoad(v));
		double d = getDistanceToCurrentTarget(v);
		IAgent best = null;
		for (int lane = low; lane < Math.min(low + k, ordering.size()); lane++)
			for (IAgent o : ordering.get(lane)) {
				double od = getDistanceToCurrentTarget(o);
				if (o != v && (ahead ? od <= d : od > d)
						&& (best == null || ahead == od > getDistanceToCurrentTarget(best))) best = o;
			}
		return best;
	}

	/** The intelligent driver model: v's acceleration behind leader (null: none), before it is bounded. */
	static double idm(IAgent v, IAgent leader) {
		double a = getMaxAcceleration(v), b = getMaxDeceleration(v), speed = getSpeed(v);
		double acc = a * (1 - Math.pow(speed / desiredSpeed(v, getCurrentRoad(v)), getDeltaIDM(v)));
		if (leader != null) {
			double s = getMinSafetyDistance(v) + Math.max(0, speed * getTimeHeadway(v)
					+ speed * (speed - getSpeed(leader)) / (2 * Math.sqrt(a * b)));
			acc -= a * Math.pow(s / gap(v, leader), 2);
		}
		return acc;
	}

	/**
	 * Moves v on its road with acceleration acc (null: the intelligent driver model's) for time seconds, never closer
	 * than min_safety_distance to its leader nor past the road's end; the time left when it reached the end, else 0.
	 */
	static double move(IAgent v, Double acc, double time) {
		IAgent road = getCurrentRoad(v), leader = neighbour(v, getLowestLane(v), getNumLanesOccupied(v), true);
		double d = getDistanceToCurrentTarget(v), speed = getSpeed(v), left = 0;
		double a = acc != null ? acc : Math.max(-getMaxDeceleration(v), Math.min(getMaxAcceleration(v), idm(v, leader)));
		double next = Math.max(0, Math.min(desiredSpeed(v, road), speed + a * time)), dist = (speed + next) / 2 * time;
		double room = leader == null ? Double.MAX_VALUE : Math.max(0, gap(v, leader) - getMinSafetyDistance(v));
		if (dist > room) {
			dist = room;
			next = Math.min(next, getSpeed(leader));
		}
		if (dist >= d) {
			left = dist > 0 ? time * (1 - d / dist) : time;
			dist = d;
		}
		setSpeed(v, next);
		v.setAttribute("acceleration", a);
		setTimeSinceLC(v, getTimeSinceLC(v) + time - left);
		place(v, road, d - dist);
		v.setAttribute("leading_vehicle", leader);
		v.setAttribute("leading_distance", leader == null ? 0.0 : gap(v, leader));
		v.setAttribute("leading_speed", leader == null ? 0.0 : getSpeed(leader));
		if (leader != null) leader.setAttribute("follower", v);
		return left;
	}

	/** MOBIL: moves v to the safe lane, within lane_change_limit, that gains most over acc_gain_threshold. */
	static void changeLane(Random random, IAgent v, IAgent road) {
		int low = getLowestLane(v), k = getNumLanesOccupied(v), limit = getLaneChangeLimit(v), lanes = RoadSkill.getNumLanes(road), best = -1;
		IAgent linked = RoadSkill.getLinkedRoad(road);
		if (linked != null && random.nextDouble() < getProbaUseLinkedRoad(v))
			lanes += getLinkedLaneLimit(v) < 0 ? RoadSkill.getNumLanes(linked) : Math.min(RoadSkill.getNumLanes(linked), getLinkedLaneLimit(v));
		double mine = idm(v, neighbour(v, low, k, true)), bestGain = getAccGainThreshold(v), safe = safetyDistance(v);
		for (int lane = Math.max(0, low - limit); lane <= Math.min(lanes - k, low + limit); lane++) {
			IAgent ahead = neighbour(v, lane, k, true), behind = neighbour(v, lane, k, false);
			if (lane == low || !allowed(v, lane, k) || ahead != null && gap(v, ahead) < safe || behind != null && gap(behind, v) < safe) continue;
			double gain = idm(v, ahead) - mine + (lane < low ? getAccBias(v) : -getAccBias(v));
			if (behind != null) {
				double after = idm(behind, v);
				if (after < -getMaxSafeDeceleration(v)) continue;
				gain += getPolitenessFactor(v) * (after - idm(behind, neighbour(behind, getLowestLane(behind), getNumLanesOccupied(behind), true)));
			}
			if (gain > bestGain) {
				bestGain = gain;
				best = lane;
			}
		}
		if (best >= 0) {
			toLane(v, road, best);
			setTimeSinceLC(v, 0.0);
		}
	}

	/** Whether lanes lane .. lane + k - 1 are all in v's allowed_lanes (all are when it is empty). */
	static boolean allowed(IAgent v, int lane, int k) {
		List<Integer> lanes = getAllowedLanes(v);
		for (int l = lane; l < lane + k; l++)
			if (!lanes.isEmpty() && !lanes.contains(l)) return false;
		return true;
	}

	/**
	 * One step of scope's length along v's road and the roads that nextRoad gives at each node: TRUE on arrival at
	 * final_target, FALSE when no road goes on, null otherwise.
	 */
	static Boolean drive(IScope scope, IAgent v, UnaryOperator<IAgent> nextRoad) {
		for (double time = scope.getStep(); time > 0;) {
			IAgent road = getCurrentRoad(v), node = getCurrentTarget(v), next;
			int lane;
			if (road != null && getDistanceToCurrentTarget(v) > 0) {
				if (getTimeSinceLC(v) >= getLCCooldown(v)) changeLane(scope.getRandom(), v, road);
				time = move(v, null, time);
			} else if (getFinalTarget(v) != null && node == getFinalTarget(v) && getNextRoad(v) == null) {
				unregister(v);
				setCurrentPath(v, null);
				setFinalTarget(v, null);
				return true;
			} else if ((next = nextRoad.apply(node)) == null) {
				return false;
			} else if (!(Boolean) scope.execute(v, "test_next_road", "new_road", next)
					|| !(Boolean) scope.execute(v, "ready_to_cross", "node", node, "new_road", next)
					|| (lane = (Integer) scope.execute(v, "choose_lane", "new_road", next)) < 0) {
				setSpeed(v, 0.0);
				if (scope.getRandom().nextDouble() < getProbaBlockNode(v)) {
					List<IAgent> blocked = new ArrayList<>(RoadNodeSkill.getRoadsIn(node));
					blocked.remove(road);
					RoadNodeSkill.getBlock(node).put(v, blocked);
				}
				return null;
			} else {
				RoadNodeSkill.getBlock(node).remove(v);
				scope.execute(v, "unregister");
				scope.execute(next, "register", "agent", v, "lane", lane);
				scope.execute(v, "on_entering_new_road");
				time = (Double) scope.execute(v, "external_factor_impact", "new_road", next, "remaining_time", time);
			}
		}
		return null;
	}

	/** Puts v off-road at source, following path to target; the path. */
	static IPath follow(IAgent v, IPath path, IAgent source, IAgent target) {
		unregister(v);
		v.setLocation(source.getLocation());
		setCurrentPath(v, path);
		setFinalTarget(v, target);
		setCurrentTarget(v, source);
		setCurrentIndex(v, -1);
		setNextRoad(v, path.getEdgeList().isEmpty() ? null : path.getEdgeList().get(0));
		return path;
	}

	/** The shortest path on graph from source (null: the node nearest v) to target, or through nodes in order. */
	static IPath computePath(IAgent v, Graph<IAgent, IAgent> graph, IAgent source, IAgent target, List<IAgent> nodes) {
		Graph<IAgent, IAgent> g = canIgnoreOneway(v) ? new AsUndirectedGraph<>(graph) : graph;
		List<IAgent> stops = nodes != null ? nodes
				: List.of(source != null ? source : nearest(graph.vertexSet(), v.getLocation()), target);
		List<IAgent> roads = new ArrayList<>();
		for (int i = 1; i < stops.size(); i++) {
			GraphPath<IAgent, IAgent> p = DijkstraShortestPath.findPathBetween(g, stops.get(i - 1), stops.get(i));
			if (p == null) return null;
			roads.addAll(p.getEdgeList());
		}
		return follow(v, () -> roads, stops.get(0), stops.get(stops.size() - 1));
	}

	public IPath primComputePath(IScope scope) {
		return computePath(scope.getAgent(), (IGraph) scope.getArg("graph"), (IAgent) scope.getArg("source"),
				(IAgent) scope.getArg("target"), (List<IAgent>) scope.getArg("nodes"));
	}

	public Boolean primDrive(IScope scope) {
		IAgent v = scope.getAgent();
		return drive(scope, v, node -> getNextRoad(v)) == Boolean.TRUE;
	}

	/** One step with no final target, the next road drawn among those out of each node reached. */
	public Boolean primDriveRandom(IScope scope) {
		IAgent v = scope.getAgent();
		IGraph graph = (IGraph) scope.getArg("graph");
		Map<IAgent, Double> probas = (Map<IAgent, Double>) scope.getArg("proba_roads");
		ToDoubleFunction<IAgent> weight = r -> probas == null ? 1 : probas.getOrDefault(r, 0.0);
		if (getCurrentRoad(v) == null) {
			setCurrentTarget(v, nearest(graph.vertexSet(), v.getLocation()));
			v.setLocation(getCurrentTarget(v).getLocation());
		}
		return drive(scope, v, node -> {
			if (getNextRoad(v) != null) return getNextRoad(v);
			List<IAgent> out = new ArrayList<>(RoadNodeSkill.getRoadsOut(node));
			if (out.size() > 1 && getCurrentRoad(v) != null) out.remove(RoadSkill.getLinkedRoad(getCurrentRoad(v)));
			double x = scope.getRandom().nextDouble() * out.stream().mapToDouble(weight).sum();
			for (IAgent r : out)
				if ((x -= weight.applyAsDouble(r)) < 0) {
					setNextRoad(v, r);
					return r;
				}
			return null;
		}) != Boolean.FALSE;
	}

	/** One step towards target (a point or an agent) on the path following, or one computed on the graph on. */
	public IPath primGotoDrive(IScope scope) {
		IAgent v = scope.getAgent();
		Object target = scope.getArg("target");
		IPath following = (IPath) scope.getArg("following");
		if (scope.getArg("speed") != null) setMaxSpeed(v, (Double) scope.getArg("speed"));
		if (following != null) {
			List<IAgent> roads = following.getEdgeList();
			if (following != getCurrentPath(v)) follow(v, following, RoadSkill.getSourceNode(roads.get(0)),
					RoadSkill.getTargetNode(roads.get(roads.size() - 1)));
		} else {
			IGraph graph = (IGraph) scope.getArg("on");
			IAgent node = nearest(graph.vertexSet(), target instanceof IAgent a ? a.getLocation() : (Coordinate) target);
			if (getCurrentPath(v) == null || getFinalTarget(v) != node || Boolean.TRUE.equals(scope.getArg("recompute_path")))
				computePath(v, graph, null, node, null);
		}
		primDrive(scope);
		return Boolean.TRUE.equals(scope.getArg("return_path")) ? getCurrentPath(v) : null;
	}

	public Double primForceMove(IScope scope) {
		IAgent v = scope.getAgent();
		toLane(v, getCurrentRoad(v), (Integer) scope.getArg("lane"));
		return move(v, (Double) scope.getArg("acceleration"), (Double) scope.getArg("time"));
	}

	/** False when the current road meets a stop at node, is blocked there, or must yield to a priority road. */
	public Boolean primReadyToCross(IScope scope) {
		IAgent v = scope.getAgent(), node = (IAgent) scope.getArg("node"), road = getCurrentRoad(v);
		Random random = scope.getRandom();
		List<List<IAgent>> stop = RoadNodeSkill.getStop(node);
		List<Double> probas = getProbasRespectStops(v);
		for (int i = 0; i < stop.size(); i++)
			if (stop.get(i).contains(road) && random.nextDouble() < (i < probas.size() ? probas.get(i) : 1)) return false;
		for (Map.Entry<IAgent, List<IAgent>> block : RoadNodeSkill.getBlock(node).entrySet())
			if (block.getKey() != v && block.getValue().contains(road)) return false;
		List<IAgent> priority = RoadNodeSkill.getPriorityRoads(node);
		if (priority.isEmpty() || priority.contains(road) || random.nextDouble() >= getProbaRespectPriorities(v)) return true;
		for (IAgent r : priority)
			for (IAgent o : RoadSkill.getAgents(r))
				if (getCurrentTarget(o) == node && getDistanceToCurrentTarget(o) <= getSpeed(o) * getTimeHeadway(v)) return false;
		return true;
	}

	/** The lowest lane, nearest lowest_lane, of a span of new_road's lanes that are allowed and have room at the entry; -1 when none. */
	public Integer primChooseLane(IScope scope) {
		IAgent v = scope.getAgent(), road = (IAgent) scope.getArg("new_road");
		int k = getNumLanesOccupied(v), low = getLowestLane(v), best = -1;
		List<List<IAgent>> ordering = RoadSkill.getVehicleOrdering(road);
		double length = RoadSkill.length(road);
		for (int lane = 0; lane + k <= RoadSkill.getNumLanes(road); lane++) {
			boolean free = allowed(v, lane, k);
			for (int l = lane; free && l < Math.min(lane + k, ordering.size()); l++) {
				List<IAgent> in = ordering.get(l);
				IAgent last = in.isEmpty() ? null : in.get(in.size() - 1);
				free = last == null || length - getDistanceToCurrentTarget(last) >= getVehicleLength(last) + safetyDistance(v);
			}
			if (free && (best < 0 || Math.abs(lane - low) < Math.abs(best - low))) best = lane;
		}
		return best;
	}

	public Boolean primTestNextRoad(IScope scope) {
		return getNumLanesOccupied(scope.getAgent()) <= RoadSkill.getNumLanes((IAgent) scope.getArg("new_road"));
	}

	/** After entering a road: current_index moves on, next_road is the path's following road (nil at its end). */
	public void primOnEnteringNewRoad(IScope scope) {
		IAgent v = scope.getAgent();
		IPath path = getCurrentPath(v);
		int i = getCurrentIndex(v) + 1;
		setCurrentIndex(v, i);
		setNextRoad(v, path != null && i + 1 < path.getEdgeList().size() ? path.getEdgeList().get(i + 1) : null);
	}

	/** The time left to drive after entering new_road: with no external factor, remaining_time itself. */
	public Double primExternalFactorOnRemainingTime(IScope scope) {
		return (Double) scope.getArg("remaining_time");
	}
}
