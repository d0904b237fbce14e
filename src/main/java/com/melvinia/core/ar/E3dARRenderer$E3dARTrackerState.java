package com.melvinia.core.ar;

/**
 * Last reported tracking state, used to fire found and lost only on transitions.
 */
public enum E3dARRenderer$E3dARTrackerState {
	Found, Lost,
}
