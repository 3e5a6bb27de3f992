// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.kernel.agent;

import java.util.List;
import org.locationtech.jts.geom.Coordinate;

public interface IAgent {
	String getName();

	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	Coordinate getLocation();

	void setLocation(Coordinate location);

	/** The agent's shape: a road's line from its first point to its last, or a single point. */
	List<Coordinate> getPoints();
}
