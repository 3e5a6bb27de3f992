// Stand-in for the host modelling platform (not rebuilt here): only what the traffic plug-in calls.
package gama.api.runtime;

import gama.api.kernel.agent.IAgent;
import java.util.Random;

public interface IScope {
	/** The agent running the current action. */
	IAgent getAgent();

	/** The current action's argument, null when not given. */
	Object getArg(String name);

	Random getRandom();

	/** The seconds a simulation step lasts. */
	double getStep();

	/** Runs the registered action of agent with these argument names and values; its result. */
	Object execute(IAgent agent, String action, Object... namesAndValues);
}
