package app.location;

import app.util.Outcome;

// The Outcome that carries a location fix.
public class LocationFix implements Outcome {
}
