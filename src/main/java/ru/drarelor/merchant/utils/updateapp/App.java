/*
 * Holds the Build parsed from the update descriptor. getBuild creates an empty Build on first use
 * so it never returns null, but toString shows null until then.
 */
package ru.drarelor.merchant.utils.updateapp;

public class App {
    private Build build;

    public Build getBuild() {
        if (build == null) {
            build = new Build();
        }
        return build;
    }

    public void setBuild(Build build) {
        this.build = build;
    }

    @Override
    public String toString() {
        return "App{" +
                "build=" + build +
                '}';
    }
}
