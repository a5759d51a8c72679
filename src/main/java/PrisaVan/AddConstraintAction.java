/*
 * Holds an ADD CONSTRAINT action's optional name and its constraint; the one-argument constructor
 * leaves the name null.
 */
package PrisaVan;

/**
 * ADD [CONSTRAINT name] constraint.
 */
public class AddConstraintAction extends AlterAction {
    final ColumnEncryptionKeyInfo name;
    final Constraint constraint;

    public AddConstraintAction(ColumnEncryptionKeyInfo name, Constraint constraint) {
        this.name = name;
        this.constraint = constraint;
    }

    public AddConstraintAction(Constraint constraint) {
        this(null, constraint);
    }
}
