/*
 * Stores a lower and an upper integer bound for each of the three axes a, b and c, plus a fixed
 * cap of 2000 on molecule replication. Every bound starts at zero. The check methods only read
 * these fields: non-zero bounds, min not above max per axis, and the span product against the cap.
 */
package de.zenrinia.cosmobasics.chemistry;

public class Replication {
    private int minA = 0;
    private int minB = 0;
    private int minC = 0;
    private int maxA = 0;
    private int maxB = 0;
    private int maxC = 0;

    private int maxMoleculeReplication = 2000;

    public Replication(){

    }

    public Replication(int minA, int minB, int minC, int maxA, int maxB, int maxC){
        this.minA = minA;
        this.minB = minB;
        this.minC = minC;
        this.maxA = maxA;
        this.maxB = maxB;
        this.maxC = maxC;
    }

    /**
     * True as soon as any one of the six bounds is non-zero, so an object from the no-argument
     * constructor returns false.
     */
    public boolean isRepro(){
        return ( !(minA == 0 && minB == 0 && minC == 0 && maxA == 0 && maxB == 0 && maxC == 0 ) );
    }

    public boolean isValid(){
        return (minA <= maxA && minB <= maxB && minC <= maxC);
    }

    /**
     * Multiplies the three spans max minus min. For example, -5..5 on every axis gives 10*10*10 =
     * 1000, not above 2000, so false, while -7..7 gives 14^3 = 2744, so true.
     */
    public boolean maxMolReplicationReached(){
        return ( maxMoleculeReplication < (maxA - minA) * (maxB - minB) * (maxC - minC) );
    }

    public int getMinA() {
        return minA;
    }

    public void setMinA(int minA) {
        this.minA = minA;
    }

    public int getMinB() {
        return minB;
    }

    public void setMinB(int minB) {
        this.minB = minB;
    }

    public int getMinC() {
        return minC;
    }

    public void setMinC(int minC) {
        this.minC = minC;
    }

    public int getMaxA() {
        return maxA;
    }

    public void setMaxA(int maxA) {
        this.maxA = maxA;
    }

    public int getMaxB() {
        return maxB;
    }

    public void setMaxB(int maxB) {
        this.maxB = maxB;
    }

    public int getMaxC() {
        return maxC;
    }

    public void setMaxC(int maxC) {
        this.maxC = maxC;
    }

    public int getMaxMoleculeReplication(){
        return this.maxMoleculeReplication;
    }

    /**
     * Largest absolute value among all six bounds, e.g. minA -4 with every other bound between -3
     * and 3 gives 4.
     */
    public int getMaxReplicationFactorAbs(){
        int max = Math.max( Math.abs(minA), Math.abs(maxA) );
        max = Math.max( max, Math.abs(minB) );
        max = Math.max( max, Math.abs(maxB) );
        max = Math.max( max, Math.abs(minC) );
        return Math.max( max, Math.abs(maxC) );
    }
}
