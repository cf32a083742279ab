/*
 * A schema node that reports type 2 and holds an ordered list of child SchemaType nodes plus a
 * list of NodeListener objects. Its length is the sum of its direct children's lengths. addEntry
 * appends SimpleType children whose path is the parent path plus the child's 1-based position.
 * isEqualTo compares type, then base equality, then each child in order.
 */
package ZenriRel;

import java.util.Vector;

public class CompositeNode extends SchemaType
{

	public CompositeNode()
	{
		children = ((Vector) (new Vector()));
		listeners = ((Vector) (new Vector()));
	}

	@Override
	public int getType()
	{
		return 2;
	}

	@Override
	public int getLength()
	{
		// Only direct children are summed, and each child adds its own getLength; with no children
		// the result is 0.
		int i = 0;
		for(int j = 0; j < children.size(); j++)
		{
			i += ((SchemaType)children.get(j)).getLength();
		}

		return i;
	}

	public int getChildCount()
	{
		return children.size();
	}

	public SchemaType getChild(int i)
	{
		// An index past the end returns null, while a negative index reaches Vector.get and
		// throws.
		return i >= children.size() ? null : (SchemaType)children.get(i);
	}

	public void addChild(SchemaType child)
	{
		children.add(child);
	}

	public void addEntry(int kind, int size, int offset, boolean noPrecision)
	{
		addEntry(kind, size, offset, noPrecision, "");
	}

	public void addEntry(int kind, int size, int offset, boolean noPrecision, String label)
	{
		SimpleType entry = new SimpleType();
		// The path suffix is the new child's 1-based position, e.g. a node with path "r.2" that
		// already has two children gives "r.2.3".
		entry.setPath(getPath() + '.' + (getChildCount() + 1));
		entry.setKind(kind);
		entry.setSize(size);
		entry.setOffset(offset);
		entry.setLabel(label);
		// When noPrecision is false, precision keeps whatever default SimpleType has.
		if(noPrecision)
		{
			entry.setPrecision(0);
		}
		addChild(entry);
	}

	public void notifyListeners(AbstractField field, int kind, String name, int start, int end, int count, ListenerContext context)
	{
		// Every listener gets the same arguments, in the order the listeners are stored in the
		// list.
		for(int i1 = 0; i1 < listeners.size(); i1++)
		{
			NodeListener listener = (NodeListener)listeners.get(i1);
			listener.onNotify(field, kind, name, start, end, count, context);
		}

	}

	@Override
	public boolean isEqualTo(SchemaType other)
	{
		// The type check comes first, so the cast to CompositeNode below only runs on type-2
		// nodes.
		if(other.getType() != 2)
		{
			return false;
		}
		if(!super.isEqualTo(other))
		{
			return false;
		}
		CompositeNode node = (CompositeNode)other;
		Vector thisChildren = children;
		Vector thatChildren = node.children;
		// A null child list is treated as empty, so a node with a null list equals a node with an
		// empty one.
		if(thisChildren == null)
		{
			thisChildren = ((Vector) (new Vector()));
		}
		if(thatChildren == null)
		{
			thatChildren = ((Vector) (new Vector()));
		}
		if(thisChildren.size() != thatChildren.size())
		{
			return false;
		}
		// Children are compared by position, so the same children in a different order are not
		// equal.
		for(int i = 0; i < thisChildren.size(); i++)
		{
			SchemaType thisIndexed1Range = (SchemaType)thisChildren.get(i);
			SchemaType thatIndexed1Range = (SchemaType)thatChildren.get(i);
			if(thisIndexed1Range.getType() != thatIndexed1Range.getType())
			{
				return false;
			}
			if(!thisIndexed1Range.isEqualTo(thatIndexed1Range))
			{
				return false;
			}
		}

		return true;
	}

	private Vector children;
	private Vector listeners;
}
