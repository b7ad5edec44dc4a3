/*
 * Pairs one arrow layout with one bow layout as a single entry.
 */
package com.peldedex.bubblearchery.data;

public class ArrowBowStructureCombo {
    public ArrowStructure arrowStructure;
    public BowStructure bowStructure;
}
