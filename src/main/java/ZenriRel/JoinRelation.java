package ZenriRel;

// One SQL join turned into a SOQL relationship (left holds the lookup, right is referenced); its role towards the main table is read from its tables until validation sets one.
public class JoinRelation
{
    public enum Role
    {
        IS_MAIN, PARENT_OF_MAIN, CHILD_OF_MAIN
    }

    public RelationInfo parentRelation;
    public RelationInfo leftRelation;
    public RelationInfo rightRelation;
    public String relationshipName;
    public String qualifiedName;
    public String fieldPath;
    public boolean polymorphic;
    public EqualityCondition condition;
    public FieldMetadata relationField;
    private JoinType joinType = JoinType.NONE;
    private Role role;

    public JoinType getJoinType()
    {
        return joinType;
    }

    public void setJoinType(JoinType joinType)
    {
        this.joinType = joinType;
    }

    public void setRole(Role role)
    {
        this.role = role;
    }

    public boolean isMain()
    {
        return role == null ? leftRelation != null && leftRelation.matches(parentRelation) : role == Role.IS_MAIN;
    }

    public boolean isParentOfMain()
    {
        return role == Role.PARENT_OF_MAIN;
    }

    public boolean isChildOfMain()
    {
        return role == null ? rightRelation != null && rightRelation.matches(parentRelation) : role == Role.CHILD_OF_MAIN;
    }

    public boolean isOther()
    {
        return !isMain() && !isParentOfMain() && !isChildOfMain();
    }

    public boolean isRhsParent()
    {
        return !isChildOfMain();
    }

    public boolean isLhsParent()
    {
        return isChildOfMain();
    }

    public boolean isDirectJoin()
    {
        return parentRelation != null && (parentRelation.matches(leftRelation) || parentRelation.matches(rightRelation));
    }

    public boolean isRootJoin()
    {
        return isChildOfMain();
    }
}
