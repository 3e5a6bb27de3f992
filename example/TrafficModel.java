/*
 * Builds a small road network through the plug-in's skills and drives four cars across it until
 * each arrives. Intersections are created first, then six one-way roads, each paired with its
 * reverse as linked_road. as_driving_graph then links every road to its end nodes, which
 * compute_path and drive both rely on. A stop entry on x holds cars coming from n until step 30.
 */
import gama.api.kernel.agent.IAgent;
import gama.api.runtime.Simulation;
import gaml.additions.traffic.GamlAdditions;
import java.util.*;
import org.locationtech.jts.geom.Coordinate;

/**
 * The host's part, as a model does it: loads the plug-in, builds two-way roads from w, e and n to the intersection
 * x, with a red light on the road from n until step 30, and drives four vehicles to their targets.
 */
public class TrafficModel {
	public static void main(String[] args) throws Exception {
		new GamlAdditions().initialize();
		Simulation sim = new Simulation(42, 1.0);
		Map<String, IAgent> nodes = new HashMap<>(), roads = new HashMap<>();
		for (String node : List.of("x 0 0", "w -60 0", "e 60 0", "n 0 60")) {
			String[] f = node.split(" ");
			nodes.put(f[0], sim.create(f[0], List.of(new Coordinate(Double.valueOf(f[1]), Double.valueOf(f[2]))), "intersection_skill"));
		}
		for (String road : List.of("w x", "x w", "e x", "x e", "n x", "x n")) {
			String[] f = road.split(" ");
			roads.put(road, sim.create(f[0] + "->" + f[1], List.of(nodes.get(f[0]).getLocation(), nodes.get(f[1]).getLocation()), "road_skill"));
		}
		// For the key "w x", the characters at 2 and 0 give "x w", the reverse road; this needs
		// one-letter node names.
		roads.forEach((name, road) -> sim.set(road, "linked_road", roads.get(name.charAt(2) + " " + name.charAt(0))));
		Object graph = sim.operator("as_driving_graph", new ArrayList<>(roads.values()), new ArrayList<>(nodes.values()));
		List<List<IAgent>> stop = (List<List<IAgent>>) sim.get(nodes.get("x"), "stop");
		// Makes n->x a stop of kind 0, so ready_to_cross holds its cars with the probability at
		// index 0 of proba_respect_stops, or 1 when that list has no such entry.
		stop.add(new ArrayList<>(List.of(roads.get("n x"))));
		List<IAgent> cars = new ArrayList<>();
		for (String trip : List.of("w e", "w n", "n w", "e n")) {
			IAgent car = sim.create("car" + cars.size() + " (" + trip.replace(" ", " to ") + ")", List.of(new Coordinate(0, 0)), "driving");
			sim.set(car, "vehicle_length", 4.0);
			// Moves the car to its source node, so the (0, 0) location given at creation is
			// overwritten.
			sim.execute(car, "compute_path", "graph", graph, "source", nodes.get(trip.split(" ")[0]), "target", nodes.get(trip.split(" ")[1]));
			cars.add(car);
		}
		for (int step = 1; !cars.isEmpty(); step++) {
			if (step == 30) {
				// Clearing empties every stop kind at x, not just the one on n->x.
				stop.clear();
				System.out.println("step 30: the light on n->x turns green");
			}
			// Iterates over a copy because arrived cars are removed from cars inside the loop.
			for (IAgent car : new ArrayList<>(cars))
				if ((Boolean) sim.execute(car, "drive")) {
					System.out.printf("step %d: %s arrived%n", step, car.getName());
					cars.remove(car);
				} else System.out.printf("step %d: %s on %s lane %s, %.1f m/s, %.1f m to %s%n", step, car.getName(), sim.get(car, "current_road"),
						sim.get(car, "lowest_lane"), sim.get(car, "speed"), sim.get(car, "distance_to_current_target"), sim.get(car, "current_target"));
		}
	}
}
