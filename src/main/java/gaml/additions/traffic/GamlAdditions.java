/*
 * Registers the traffic extension's GAML vocabulary with the platform: per-agent variables for the
 * driving, road-node and road skills, one graph operator, the driving and road actions, and the
 * three skills. Each variable binds lambdas that forward to static getters and setters on
 * DrivingSkill, RoadNodeSkill or RoadSkill. Those lambdas pass the agent a through and use p only
 * as a null check. Each action pairs a GamaHelper lambda, which casts p to the skill class and
 * calls a prim method with the scope, with a descriptor of declared arguments and the reflected
 * Java method. initialize runs the four registration groups, and the class declares no fields of
 * its own.
 */
package gaml.additions.traffic;

import gama.api.additions.AbstractGamlAdditions;
import gama.api.additions.GamaHelper;
import gama.api.additions.IGamaGetter;
import gama.api.additions.UtilsForGamlAdditions;
import gama.api.compilation.descriptions.IDescription;
import gama.api.kernel.agent.IAgent;
import gama.api.types.graph.IGraph;
import gama.api.types.graph.IPath;
import gama.api.types.misc.IContainer;
import gama.extension.traffic.driving.DrivingSkill;
import gama.extension.traffic.driving.Operators;
import gama.extension.traffic.driving.RoadNodeSkill;
import gama.extension.traffic.driving.RoadSkill;

import java.util.List;
import java.util.Map;

/**
 * The registration helpers used here (_var, _operator, _action, _skill, _arg and desc) are not
 * declared in this class, so they come from AbstractGamlAdditions or its ancestors.
 */
public class GamlAdditions extends AbstractGamlAdditions {

    @Override
    public void initialize() throws SecurityException, NoSuchMethodException {
        initializeVars();
        initializeOperator();
        initializeAction();
        initializeSkill();
    }

    /**
     * Every call here has the same shape: skill class, a descriptor built from key/value string
     * pairs, a getter lambda, a slot that is null in every call, and a setter lambda. A null
     * getter or setter slot means no lambda is supplied for that direction.
     */
    public void initializeVars() {

    	// When p is null, the getter returns a literal fallback and the setter does nothing and
    	// returns null. The (double) v cast unboxes, so v must be a Double at runtime: an Integer
    	// throws ClassCastException and null throws NullPointerException.
    	_var(DrivingSkill.class, desc(	2, S("type","2","name","speed","init","0.0")), 
  										(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getSpeed(a), 
  										null,
  										(s, a, p, v) -> {
                                                            if (p != null)
                                                                DrivingSkill.setSpeed(a, (double) v);
                                                            return null;
                                                        }
    			);    

		// Only the setter slot is filled, so no getter lambda is supplied for acceleration. Writes
		// are routed to setAccelerationReadOnly.
		_var(DrivingSkill.class, desc(	2, S("type","2","name","acceleration","init","0.0")), 
											null,
											null,
											(s, a, p, v) -> {
        													if (p != null)
        														DrivingSkill.setAccelerationReadOnly(a, (double) v);
        													return null;		  													
        												 }
				);
		
		// The setter casts v to IPath. A null v passes the cast, and a value of any other class
		// throws ClassCastException before the setter is reached.
		_var(DrivingSkill.class, desc(	17, S("type","17","name","current_path","init","nil")), 
				(s, a, p, v) -> p == null ? null : DrivingSkill.getCurrentPath(a),
				null,
				(s, a, p, v) -> {
                                    if (p != null)
                                        DrivingSkill.setCurrentPath(a, (IPath) v);
                                    return null;
                                 }
					);

		// Both target variables cast the new value to IAgent, so only agents, or null, get past
		// the cast.
		_var(DrivingSkill.class, desc(	11, S("type","11","name","final_target","init","nil")), 
				(s, a, p, v) -> p == null ? null : DrivingSkill.getFinalTarget(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setFinalTarget(a, (IAgent) v);
									return null;
							     }
		);

		_var(DrivingSkill.class, desc(	11, S("type","11","name","current_target","init","nil")), 
				(s, a, p, v) -> p == null ? null : DrivingSkill.getCurrentTarget(a),
				null,
				(s, a, p, v) -> {
                                    if (p != null)
                                        DrivingSkill.setCurrentTarget(a, (IAgent) v);
                                    return null;
                                 }
		);

		// (int) v requires an Integer. A Double coming from a float expression throws
		// ClassCastException rather than being truncated.
		_var(DrivingSkill.class, desc(	1, S("type","1","name","current_index","init","0")),
				(s, a, p, v) -> p == null ? 0 : DrivingSkill.getCurrentIndex(a), 
				null,
				(s, a, p, v) -> {
                                    if (p != null)
                                        DrivingSkill.setCurrentIndex(a, (int) v);
                                    return null;
                                }
				);

		// The 0.0 the getter returns for a null p is independent of the declared init value of
		// 1.0. The same holds for the other variables whose init differs from their fallback.
		_var(DrivingSkill.class, desc(	2, S("type","2","name","safety_distance_coeff","init","1.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getSafetyDistanceCoeff(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setSafetyDistanceCoeff(a, (double) v);
									return null;
								}
				);
		
		// This variable is getter-only; no setter lambda is registered.
		_var(DrivingSkill.class, desc(	2, S("type","2","name","min_safety_distance","init","0.5")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getMinSafetyDistance(a),
				null,
				null
				);
		
		_var(DrivingSkill.class, desc(	1, S("type","1","name","lowest_lane","init","0")), 
				(s, a, p, v) -> p == null ? 0 : DrivingSkill.getLowestLane(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setLowestLane(a, (int) v);
									return null;
								}
		);
		
		// num_lanes_occupied starts at 1 in its descriptor, but the getter's fallback for a null p
		// is 0.
		_var(DrivingSkill.class, desc(	1, S("type","1","name","num_lanes_occupied","init","1")),
				(s, a, p, v) -> p == null ? 0 : DrivingSkill.getNumLanesOccupied(a), 
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setNumLanesOccupied(a, (int) v);
									return null;
								}
				);
		
		_var(DrivingSkill.class, desc(	2, S("type","2","name","vehicle_length","init","0.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getVehicleLength(a),
				null,
				null
		);
		
		_var(DrivingSkill.class, desc(	2, S("type","2","name","speed_coeff","init","1.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getSpeedCoeff(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setSpeedCoeff(a, (double) v);
									return null;
								}
		);
		
		// This setter casts to the boxed Double rather than to primitive double, so a null v gets
		// past the cast itself.
		_var(DrivingSkill.class, desc(	2, S("type","2","name","max_speed","init","50.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getMaxSpeed(a),
				null,
				(s, a, p, v) -> {
	                                if (p != null)
	                                    DrivingSkill.setMaxSpeed(a, (Double) v);
	                                return null;
	                              }
		);
		
		// time_headway, max_deceleration, delta_idm, politeness_factor, max_safe_deceleration,
		// acc_gain_threshold, acc_bias and lane_change_cooldown are all getter-only in this
		// registration.
		_var(DrivingSkill.class, desc(	2, S("type","2","name","time_headway","init","1.5")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getTimeHeadway(a),
				null,
				null
		);
		
		_var(DrivingSkill.class, desc(	2, S("type","2","name","max_acceleration","init","0.3")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getMaxAcceleration(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setMaxAcceleration(a, (double) v);
									return null;
								}
		);
		
		_var(DrivingSkill.class, desc(	2, S("type","2","name","max_deceleration","init","3.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getMaxDeceleration(a),
				null,
				null
		);
		
		_var(DrivingSkill.class, desc(	2, S("type","2","name","delta_idm","init","4.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getDeltaIDM(a),
				null,
				null
		);

		_var(DrivingSkill.class, desc(	2, S("type","2","name","politeness_factor","init","0.5")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getPolitenessFactor(a),
				null,
				null
		);
		
		_var(DrivingSkill.class, desc(	2, S("type","2","name","max_safe_deceleration","init","4")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getMaxSafeDeceleration(a),
				null,
				null
		);

		_var(DrivingSkill.class, desc(	2, S("type","2","name","acc_gain_threshold","init","0.2")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getAccGainThreshold(a),
				null,
				null
		);
		
		_var(DrivingSkill.class, desc(	2, S("type","2","name","acc_bias","init","0.25")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getAccBias(a),
				null,
				null
		);
		
		// The init strings "4" here and for max_safe_deceleration are written without a decimal
		// point, although the getters use a 0.0 fallback.
		_var(DrivingSkill.class, desc(	2, S("type","2","name","lane_change_cooldown","init","4")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getLCCooldown(a),
				null,
				null
		);
		
		// time_since_lane_change is writable, while lane_change_cooldown just above is
		// getter-only.
		_var(DrivingSkill.class, desc(	2, S("type","2","name","time_since_lane_change","init","0.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getTimeSinceLC(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setTimeSinceLC(a, (double) v);
									return null;
								}
		);
		
		// ignore_oneway is read through canIgnoreOneway and has no setter. violating_oneway below
		// has both directions.
		_var(DrivingSkill.class, desc(	3, S("type","3","name","ignore_oneway","init","false")), 
				(s, a, p, v) -> p == null ? false : DrivingSkill.canIgnoreOneway(a),
				null,
				null
		);
		
		// (boolean) v requires a Boolean at runtime; null throws NullPointerException on unboxing.
		_var(DrivingSkill.class, desc(	3, S("type","3","name","violating_oneway","init","false")), 
				(s, a, p, v) -> p == null ? false : DrivingSkill.isViolatingOneway(a),
				null,
				(s, a, p, v) -> {
                                    if (p != null)
                                        DrivingSkill.setViolatingOneway(a, (boolean) v);
                                    return null;
                                  }
		);

		// The if/else block body behaves exactly like the ternary form used by the other getters.
		_var(DrivingSkill.class, desc(	11, S("type","11","name","current_road","init","nil")), 
				(s, a, p, v) -> { if (p == null) return null; else return DrivingSkill.getCurrentRoad(a); },
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setCurrentRoad(a, (IAgent) v);
									return null;
								}
		);
		
		_var(DrivingSkill.class, desc(	11, S("type","11","name","next_road","init","nil")), 
				(s, a, p, v) -> { if (p == null) return null; else return DrivingSkill.getNextRoad(a); },
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setNextRoad(a, (IAgent) v);
									return null;
				}
		);
		
		_var(DrivingSkill.class, desc(	3, S("type","3","name","using_linked_road","init","false")), 
				(s, a, p, v) -> p == null ? false : DrivingSkill.isUsingLinkedRoad(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setUsingLinkedRoad(a, (boolean) v);
									return null;
								}
		);
		
		// allowed_lanes is getter-only, and its fallback for a null p is null rather than an empty
		// list, despite the "[]" init.
		_var(DrivingSkill.class, desc(	5, S("type","5","name","allowed_lanes","init","[]")), 
				(s, a, p, v) -> p == null ? null : DrivingSkill.getAllowedLanes(a),
				null,
				null
		);

		// The declared init is -1 while the null-p fallback is 0. The same pattern appears for
		// segment_index_on_road.
		_var(DrivingSkill.class, desc(	1, S("type","1","name","linked_lane_limit","init","-1")), 
				(s, a, p, v) -> p == null ? 0 : DrivingSkill.getLinkedLaneLimit(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setLinkedLaneLimit(a, (int) v);
									return null;
								}
		);

		_var(DrivingSkill.class, desc(	1, S("type","1","name","lane_change_limit","init","1")), 
				(s, a, p, v) -> p == null ? 0 : DrivingSkill.getLaneChangeLimit(a),
				null,
				null
		);
		
		_var(DrivingSkill.class, desc(	2, S("type","2","name","proba_use_linked_road","init","0.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getProbaUseLinkedRoad(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setProbaUseLinkedRoad(a, (double) v);
									return null;
								}
		);

		_var(DrivingSkill.class, desc(	2, S("type","2","name","proba_respect_priorities","init","1.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getProbaRespectPriorities(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setProbaRespectPriorities(a, (double) v);
									return null;
								}
		);

		// The extra "of" entry in the descriptor sets this list apart from allowed_lanes. The cast
		// to List<Double> is unchecked: element types are not verified here, and a non-Double
		// element fails only when it is later read as a Double.
		_var(DrivingSkill.class, desc(	5, S("type","5","name","proba_respect_stops","of","2","init","[]")), 
				(s, a, p, v) -> p == null ? null : DrivingSkill.getProbasRespectStops(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setProbasRespectStops(a, (List<Double>) v);
									return null;
								}
		);		

		_var(DrivingSkill.class, desc(	2, S("type","2","name","proba_block_node","init","0.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getProbaBlockNode(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setProbaBlockNode(a, (double) v);
									return null;
								}
		);
		
		_var(DrivingSkill.class, desc(	3, S("type","3","name","right_side_driving","init","true")), 
				(s, a, p, v) -> p == null ? false : DrivingSkill.getRightSideDriving(a),
				null,
				(s, a, p, v) -> {
                                    if (p != null)
                                        DrivingSkill.setRightSideDriving(a, (boolean) v);
                                    return null;
                                  }
		);
		
		// distance_to_goal casts to Double, while distance_to_current_target below casts to
		// primitive double. Only the first lets a null value past the cast.
		_var(DrivingSkill.class, desc(	2, S("type","2","name","distance_to_goal","init","0.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getDistanceToGoal(a),
				null,
				(s, a, p, v) -> {
                                    if (p != null)
                                        DrivingSkill.setDistanceToGoal(a, (Double) v);
                                    return null;
                                  }
		);
		
		_var(DrivingSkill.class, desc(	2, S("type","2","name","distance_to_current_target","init","0.0")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getDistanceToCurrentTarget(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setDistanceToCurrentTarget(a, (double) v);
									return null;
								}
		);
		
		_var(DrivingSkill.class, desc(	1, S("type","1","name","segment_index_on_road","init","-1")), 
				(s, a, p, v) -> p == null ? 0 : DrivingSkill.getSegmentIndex(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setSegmentIndex(a, (int) v);
									return null;
								}
		);
		
		// The leading_* variables write through setters whose names end in ReadOnly, so they can
		// still be assigned from GAML.
		_var(DrivingSkill.class, desc(	11, S("type","11","name","leading_vehicle","init","nil")), 
				(s, a, p, v) -> p == null ? null : DrivingSkill.getLeadingVehicle(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setLeadingVehicleReadOnly(a, (IAgent) v);
									return null;
 								}
		);				
		
		// The declared init is "nil", but the getter's fallback for a null p is 0.0, not null.
		_var(DrivingSkill.class, desc(	2, S("type","2","name","leading_distance","init","nil")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getLeadingDistance(a),
				null,
				(s, a, p, v) -> {
                                    if (p != null)
                                        DrivingSkill.setLeadingDistanceReadOnly(a, (Double) v);
                                    return null;
                                  }
		);			
		
		_var(DrivingSkill.class, desc(	2, S("type","2","name","leading_speed","init","nil")), 
				(s, a, p, v) -> p == null ? 0.0 : DrivingSkill.getLeadingSpeed(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										DrivingSkill.setLeadingSpeedReadOnly(a, (Double) v);
									return null;
								}
		);	
		
		// follower is declared by descriptor only: no getter or setter lambda is registered for
		// it.
		_var(DrivingSkill.class, desc(	11, S("type","11","name","follower","init","nil")), 
				null,
				null,
				null
		);				
		
		// The RoadNodeSkill variables carry no init entry, and each setter casts with an unchecked
		// generic list type, so element types are not verified at assignment.
		_var(RoadNodeSkill.class, desc(	5, S("type","5","name","roads_in","of","11")), 
				(s, a, p, v) -> p == null ? null : RoadNodeSkill.getRoadsIn(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										RoadNodeSkill.setRoadsIn(a, (List<IAgent>) v);
									return null;
								}
		);
		
		_var(RoadNodeSkill.class, desc(	5, S("type","5","name","priority_roads","of","11")), 
				(s, a, p, v) -> p == null ? null : RoadNodeSkill.getPriorityRoads(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										RoadNodeSkill.setPriorityRoads(a, (List<IAgent>) v);
									return null;
								}
		);
		
		_var(RoadNodeSkill.class, desc(	5, S("type","5","name","roads_out","of","11")),
				(s, a, p, v) -> p == null ? null : RoadNodeSkill.getRoadsOut(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										RoadNodeSkill.setRoadsOut(a, (List<IAgent>) v);
									return null;
								}
		);
		
		// stop is cast to a list of lists of agents. Both nesting levels are unchecked at the
		// cast.
		_var(RoadNodeSkill.class, desc(	5, S("type","5","name","stop","of","5")), 
				(s, a, p, v) -> p == null ? null : RoadNodeSkill.getStop(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										RoadNodeSkill.setStop(a, (List<List<IAgent>>) v);
									return null;
								}
		);
		
		// block is cast to Map<IAgent, List<IAgent>> without checking keys or values.
		_var(RoadNodeSkill.class, desc(	10, S("type","10","name","block")), 
				(s, a, p, v) -> p == null ? null : RoadNodeSkill.getBlock(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										RoadNodeSkill.setBlock(a, (Map<IAgent, List<IAgent>>) v);
									return null;
								}
		);
		
		// all_agents uses a raw List cast, so any list passes.
		_var(RoadSkill.class, desc(	5, S("type","5","name","all_agents","of","11")), 
				(s, a, p, v) -> p == null ? null : RoadSkill.getAgents(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										RoadSkill.setAgents(a, (List) v);
									return null;
								}
		);
		
		_var(RoadSkill.class, desc(	11, S("type","11","name","source_node")), 
				(s, a, p, v) -> p == null ? null : RoadSkill.getSourceNode(a),
				null,
				(s, a, p, v) -> {
                                    if (p != null)
                                        RoadSkill.setSourceNode(a, (IAgent) v);
                                    return null;
                                  }
		);
		
		_var(RoadSkill.class, desc(	11, S("type","11","name","target_node")), 
				(s, a, p, v) -> p == null ? null : RoadSkill.getTargetNode(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										RoadSkill.setTargetNode(a, (IAgent) v);
									return null;
								}
		);
		
		// num_lanes is declared here, before vehicle_ordering, which names it in its depends_on
		// entry.
		_var(RoadSkill.class, desc(	1, S("type","1","name","num_lanes","init","2")),
				(s, a, p, v) -> p == null ? 0 : RoadSkill.getNumLanes(a), 
				null,
				(s, a, p, v) -> {
									if (p != null)
										RoadSkill.setNumLanes(a, (int) v);
									return null;
								}
				);
		
		_var(RoadSkill.class, desc(	1, S("type","1","name","num_segments")),
				(s, a, p, v) -> p == null ? 0 : RoadSkill.getNumSegments(a), 
				null,
				(s, a, p, v) -> {
                                    if (p != null)
                                        RoadSkill.setNumSegments(a, (int) v);
                                    return null;
                                }
				);
		
		_var(RoadSkill.class, desc(	-199, S("type","-199","name","linked_road")), 
				(s, a, p, v) -> p == null ? null : RoadSkill.getLinkedRoad(a),
				null,
				(s, a, p, v) -> {
                                    if (p != null)
                                        RoadSkill.setLinkedRoad(a, (IAgent) v);
                                    return null;
                                  }
		);				
		
		// maxspeed's init is a unit expression string rather than a plain number. This road
		// variable is separate from the driving skill's max_speed, and its setter uses primitive
		// double, so v must be a non-null Double.
		_var(RoadSkill.class, desc(	2, S("type","2","name","maxspeed","init","50#km/#h")), 
				(s, a, p, v) -> p == null ? 0.0 : RoadSkill.getMaxSpeed(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										RoadSkill.setMaxSpeed(a, (double) v);
									return null;
					}
		);

		// segment_lengths is getter-only.
		_var(RoadSkill.class, desc(	5, S("type","5","name","segment_lengths")), 
				(s, a, p, v) -> p == null ? null : RoadSkill.getSegmentLengths(a),
				null,
				null
		);
		
		// The descriptor lists num_lanes under depends_on. The setter's cast to List<List<IAgent>>
		// is unchecked at both levels.
		_var(RoadSkill.class, desc(	5, S("type","5","name","vehicle_ordering","depends_on","[num_lanes]")), 
				(s, a, p, v) -> p == null ? null : RoadSkill.getVehicleOrdering(a),
				null,
				(s, a, p, v) -> {
									if (p != null)
										RoadSkill.setVehicleOrdering(a, (List<List<IAgent>>) v);
									return null;
								}
		);				
    }
    	
    /**
     * Registers as_driving_graph as a binary operator. The reflected Method and the lambda both
     * target Operators.spatialDrivingFromEdges, so a signature change there breaks initialization
     * with NoSuchMethodException.
     */
    public void initializeOperator() throws SecurityException, NoSuchMethodException {
    	
    	// The lambda casts both operands to IContainer. A non-container operand throws
    	// ClassCastException before spatialDrivingFromEdges runs.
    	_operator( S("as_driving_graph"), Operators.class.getMethod("spatialDrivingFromEdges", SC, IC, IC),
    			 	null, AI,IGraph.class, F, -13, -299, -298, -13,
    			 	(IGamaGetter.Binary) (s,a,b)-> Operators.spatialDrivingFromEdges(s, (IContainer) a, (IContainer) b), F);

    }
    
    /**
     * Each braced block scopes its own helper and children locals so the same names can be reused.
     * The action name is repeated in the GamaHelper and the descriptor, and the Java method name
     * in the lambda and getMethod; these must be kept in step.
     */
    public void initializeAction() throws SecurityException, NoSuchMethodException {
    	
  		{ GamaHelper helper = new GamaHelper("ready_to_cross", DrivingSkill.class, (s,a,p,v) -> ((DrivingSkill)p).primReadyToCross(s));
  		  // node and new_road are declared GAML arguments, not Java parameters. primReadyToCross
  		  // is looked up with the single SC parameter type, and the lambda passes only s.
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {
  		    _arg("node", 11, F, 0, 0), _arg("new_road", 11, F, 0, 0)});
  		  // The lambda casts p, not a, to DrivingSkill. A helper invoked with a p of another class
  		  // throws ClassCastException.
  		  _action(helper, desc(PRIM, children, new String[]{"name", "ready_to_cross", "type", Ti(B)}), DrivingSkill.class.getMethod("primReadyToCross", SC)); }
  		{ GamaHelper helper = new GamaHelper("choose_lane", DrivingSkill.class, (s,a,p,v) -> ((DrivingSkill)p).primChooseLane(s));
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {
  		    _arg("new_road", 11, F, 0, 0)});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "choose_lane", "type", Ti(I)}), DrivingSkill.class.getMethod("primChooseLane", SC)); }
  		{ GamaHelper helper = new GamaHelper("compute_path", DrivingSkill.class, (s,a,p,v) -> ((DrivingSkill)p).primComputePath(s));
  		  // compute_path declares four arguments, with a different boolean flag for graph than for
  		  // target, source and nodes.
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {
  		    _arg("graph", 15, F, 13, 13), _arg("target", 11, T, 0, 0), _arg("source", 11, T, 0, 0),
  		    _arg("nodes", 5, T, 13, 0)});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "compute_path", "type", Ti(IP)}), DrivingSkill.class.getMethod("primComputePath", SC)); }
  		{ GamaHelper helper = new GamaHelper("test_next_road", DrivingSkill.class, (s,a,p,v) -> ((DrivingSkill)p).primTestNextRoad(s));
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {
  		    _arg("new_road", 11, F, 0, 0)});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "test_next_road", "type", Ti(B)}), DrivingSkill.class.getMethod("primTestNextRoad", SC)); }
  		{ GamaHelper helper = new GamaHelper("drive", DrivingSkill.class, (s,a,p,v) -> ((DrivingSkill)p).primDrive(s));
  		  // drive declares an empty argument array, so the action takes no GAML arguments.
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "drive", "type", Ti(B)}), DrivingSkill.class.getMethod("primDrive", SC)); }
  		{ GamaHelper helper = new GamaHelper("force_move", DrivingSkill.class, (s,a,p,v) -> ((DrivingSkill)p).primForceMove(s));
  		  // force_move declares lane, acceleration and time arguments. As elsewhere, primForceMove
  		  // receives only the scope.
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {
  		    _arg("lane", 1, F, 0, 0), _arg("acceleration", 2, F, 0, 0), _arg("time", 2, F, 0, 0)});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "force_move", "type", Ti(D)}), DrivingSkill.class.getMethod("primForceMove", SC)); }
  		{ GamaHelper helper = new GamaHelper("on_entering_new_road", DrivingSkill.class, (s,a,p,v) -> { ((DrivingSkill) p).primOnEnteringNewRoad(s); return null; });
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "on_entering_new_road", "type", Ti(void.class), "void", "true"}), DrivingSkill.class.getMethod("primOnEnteringNewRoad", SC)); }
  		{ GamaHelper helper = new GamaHelper("goto_drive", DrivingSkill.class, (s,a,p,v) -> ((DrivingSkill)p).primGotoDrive(s));
  		  // goto_drive declares six arguments; only target has F as its flag value.
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {
  		    _arg("target", 13, F, 0, 0), _arg("speed", 2, T, 0, 0), _arg("on", 0, T, 0, 0), _arg("recompute_path", 3, T, 0, 0),
  		    _arg("return_path", 3, T, 0, 0), _arg("following", 17, T, 0, 0)});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "goto_drive", "type", Ti(IP)}), DrivingSkill.class.getMethod("primGotoDrive", SC)); }
  		{ GamaHelper helper = new GamaHelper("drive_random", DrivingSkill.class, (s,a,p,v) -> ((DrivingSkill)p).primDriveRandom(s));
  		  // drive_random's proba_roads argument uses non-zero values in both trailing integer
  		  // slots, unlike most arguments here.
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {
  		    _arg("graph", 15, F, 13, 13), _arg("proba_roads", 10, T, 2, 11)});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "drive_random", "type", Ti(B)}), DrivingSkill.class.getMethod("primDriveRandom", SC)); }
  		{ GamaHelper helper = new GamaHelper("external_factor_impact", DrivingSkill.class, (s,a,p,v) -> ((DrivingSkill)p).primExternalFactorOnRemainingTime(s));
  		  // The GAML name external_factor_impact differs from the Java method
  		  // primExternalFactorOnRemainingTime. Searching for one name will not find the other.
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {
  		    _arg("new_road", 11, F, 0, 0), _arg("remaining_time", 2, F, 0, 0)});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "external_factor_impact", "type", Ti(D)}), DrivingSkill.class.getMethod("primExternalFactorOnRemainingTime", SC)); }
  		{ GamaHelper helper = new GamaHelper("unregister", DrivingSkill.class, (s,a,p,v) -> ((DrivingSkill)p).primUnregister(s));
  		  // unregister declares no arguments.
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "unregister", "type", Ti(B)}), DrivingSkill.class.getMethod("primUnregister", SC)); }
  		{ GamaHelper helper = new GamaHelper("register", RoadSkill.class, (s,a,p,v) -> ((RoadSkill)p).primRegister(s));
  		  // register is the only action bound to RoadSkill; its lambda casts p to RoadSkill
  		  // instead of DrivingSkill.
  		  UtilsForGamlAdditions.Children children = new UtilsForGamlAdditions.Children(new IDescription[] {
  		    _arg("agent", 11, F, 0, 0), _arg("lane", 1, F, 0, 0)});
  		  _action(helper, desc(PRIM, children, new String[]{"name", "register", "type", Ti(B)}), RoadSkill.class.getMethod("primRegister", SC)); }
  		
    }
    
    /**
     * The GAML name "driving" is bound to the nested DrivingSkill.NewDrivingSkill class, while the
     * variables and actions above are registered against DrivingSkill.class. The GAML names
     * "intersection_skill" and "road_skill" differ from their Java class names.
     */
    public void initializeSkill() {
    	
		_skill("driving",DrivingSkill.NewDrivingSkill.class, AS);
		_skill("intersection_skill",RoadNodeSkill.class, AS);
		_skill("road_skill",RoadSkill.class, AS);
	}

}
