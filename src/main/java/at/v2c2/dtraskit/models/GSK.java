package at.v2c2.dtraskit.models;

import java.util.UUID;

/**
 * A GSK (TripSequence) as the GSK server sends it: its id and its current sequence.
 */
public class GSK {
    public UUID id;
    public int sequenceID;
}
