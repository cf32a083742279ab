package ZenriRel;

// One SQL join turned into a SOQL relationship: the tables it links, the relationship names and its role towards the main table.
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
        return role == Role.IS_MAIN;
    }

    public boolean isParentOfMain()
    {
        return role == Role.PARENT_OF_MAIN;
    }

    public boolean isChildOfMain()
    {
        return role == Role.CHILD_OF_MAIN;
    }

    public boolean isOther()
    {
        return role == null;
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
        return !Strings.isBlank(fieldPath);
    }

    public boolean isRootJoin()
    {
        return parentRelation != null && (parentRelation.matches(leftRelation) || parentRelation.matches(rightRelation));
    }
}
