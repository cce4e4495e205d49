/*
 * Immutable set of five edit-operation costs. LogManager fills it with insert 12, delete 12, near
 * substitution 7, far substitution 12 and transposition 5. PrefixIndex hands the two substitution
 * costs to KeyboardCosts.buildNearCostMatrix, which gives the near cost to letters adjacent on the
 * QWERTY layout and the far cost to all others.
 */
package k.n.suggest.distance;

public class OperationCosts
{
    final public int insertCost;
    final public int deleteCost;
    final public int nearSubstitutionCost;
    final public int farSubstitutionCost;
    final public int transpositionCost;

    public OperationCosts(
            int insert,
            int delete,
            int nearSubstitution,
            int farSubstitution,
            int transposition
    ) {
        this.insertCost = insert;
        this.deleteCost = delete;
        this.nearSubstitutionCost = nearSubstitution;
        this.farSubstitutionCost = farSubstitution;
        this.transpositionCost = transposition;
    }

    @Override
    public String toString()
    {
        return "OperationCosts{" +
                "insertCost=" + insertCost +
                ", deleteCost=" + deleteCost +
                ", nearSubstitutionCost=" + nearSubstitutionCost +
                ", farSubstitutionCost=" + farSubstitutionCost +
                ", transpositionCost=" + transpositionCost +
                '}';
    }
}
