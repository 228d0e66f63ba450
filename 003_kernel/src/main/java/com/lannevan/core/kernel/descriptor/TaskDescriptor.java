/*
 * Holds the state of one task descriptor: active or not, a name, a hidden marker and an optional
 * detected target pattern. The protected fluent setters each return this, so a subclass can chain
 * them to build a descriptor. compareTo orders descriptors by the active flag and then by name, so
 * a sorted list is grouped by that flag and alphabetical within each group.
 */
package com.lannevan.core.kernel.descriptor;

import com.lannevan.core.kernel.autofind.Validatable;
import com.lannevan.core.kernel.datepattern.DetectedPattern;

public class TaskDescriptor implements Validatable, Comparable<TaskDescriptor> {

    private boolean active;
    private String name;
    private boolean hidden;

    private DetectedPattern target;

    @Override
    public int compareTo(final TaskDescriptor o) {
        // An active descriptor sorts before an inactive one, a null name before any other name.
        if (o.isActive() != this.active) {
            return this.active ? -1 : 1;
        }
        // Only runs when both descriptors share the same active flag.
        if (getName() == null || o.getName() == null) {
            // With a null name here and "a" there the result is -1, with "a" here and null there
            // it is 1, and with both null it is 0.
            return getName() == null ? (o.getName() == null ? 0 : -1) : 1;
        }

        // Uses String.compareTo, which is case-sensitive, so "B" sorts before "a".
        return getName().compareTo(o.getName());
    }

    @Override
    public boolean isValid() {
        return hidden;
    }

    public boolean isVisible() {
        return !hidden;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isInactive() {
        return !isActive();
    }

    public String getName() {
        return name;
    }

    public DetectedPattern getTarget() {
        return target;
    }

    public boolean hasTarget() {
        return target != null;
    }

    public boolean hasReadyTarget() {
        // Needs both a target and a valid one; a null target returns false without calling
        // isValid.
        return target != null && target.isValid();
    }

    protected TaskDescriptor hide() {
        hidden = true;
        return this;
    }

    protected TaskDescriptor withName(final String name) {
        this.name = name;
        return this;
    }

    protected TaskDescriptor activate() {
        active = true;
        return this;
    }

    /**
     * A descriptor can be switched back, so its position in a sort depends on whether it was last
     * activated or deactivated.
     */
    protected TaskDescriptor deactivate() {
        active = false;
        return this;
    }

    protected TaskDescriptor withTarget(final DetectedPattern target) {
        this.target = target;
        return this;
    }

}
