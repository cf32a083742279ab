/*
 * Builds a tree of nested records whose column values are stored under path-prefixed names, then
 * flattens it into table rows. A node's children hold nested values merged into the same row. Its
 * branches are alternatives, each producing its own row that starts from a copy of the values
 * gathered so far. collectRows fills rows from a map of prefixed column name to index and appends
 * finished rows to the output vector.
 */
package ZenriRel;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

class PathNode {
	private String name;
	private final String prefix;
	private final HashMap<String, String> values;

	private final PathNode parent;
	private ArrayList<PathNode> children;
	private ArrayList<PathNode> branches;

	private PathNode(PathNode parent, String prefix) {
		this(parent, prefix, null);
	}

	private PathNode(PathNode parent, String prefix, String group) {
		this.parent = parent;
		if (this.parent != null) {
			// Prefixes accumulate down the tree. The root has "", a child "Acct" gets "Acct_", and
			// its grouped child "Cont" with group "g" gets "Acct_Cont_g_". putValue("Id") on that
			// node then stores key "Acct_Cont_g_Id".
			this.prefix = this.parent.prefix + prefix + "_" + (group != null ? group + "_" : "");
		} else {
			this.prefix = "";
		}
		this.values = new HashMap<>();
	}

	static PathNode create(String rootName) {
		return new PathNode(null, rootName);
	}
	
	PathNode getParent() {
		return this.parent;
	}

	void setName(String name) {
		this.name = name;
	}

	boolean hasName(String name) {
		return name.equals(this.name);
	}

	PathNode addChild(String childName, String group, ArrayList<String> path) {
		PathNode node;
		String groupedTable = childName + "_" + group;
		
		// The group joins the prefix only when the path list holds the normalized childName_group
		// name; a null path always gives the plain child prefix.
		if (path == null || !path.contains(Strings.normalize(groupedTable))) {
			node = new PathNode(this, childName);
		} else {
			node = new PathNode(this, childName, group);
		}
		if (children == null) {
			children = new ArrayList<PathNode>();
		}
		children.add(node);
		return node;
	}

	PathNode addBranch() {
		// A branch's prefix is this node's prefix plus the name set by setName and an underscore.
		PathNode node = new PathNode(this, name);
		if (branches == null) {
			branches = new ArrayList<PathNode>();
		}
		branches.add(node);
		return node;
	}

	void putValue(String colName, String value) {
		values.put(this.prefix + colName, value);
	}

	private void fillValues(HashMap colIndexMapping, Vector row) {
		Enumeration<String> iter = Strings.keys(values);
		while (iter.hasMoreElements()) {
			String colName = iter.nextElement();
			// Values whose prefixed name is not in the mapping are skipped, so extra columns never
			// reach the row.
			if (!colIndexMapping.containsKey(colName)) {
				continue;
			}
			int colIndex = (Integer) colIndexMapping.get(colName);
			row.set(colIndex, values.get(colName));
		}

		if (children != null) {
			for (PathNode child : children) {
				child.fillValues(colIndexMapping, row);
			}
		}
	}

	void collectRows(HashMap colIndexMapping, Vector rows, Vector row) {
		if (row == null) {
			row = new Vector<Object>();
			// On the top-level call a fresh row is sized to the mapping, with unset columns left
			// null; every index in the mapping must be below its size.
			row.setSize(colIndexMapping.size());
		}

		fillValues(colIndexMapping, row);

		// Without branches this row is complete; otherwise each branch continues a copy of it.
		if (branches == null || branches.size() == 0) {
			rows.add(row);
		} else {
			for (PathNode pn : branches) {
				// Each branch gets a clone so sibling branches don't see each other's values; two
				// branches yield two rows that share this node's values.
				pn.collectRows(colIndexMapping, rows, (Vector)row.clone());
			}
		}
	}
}
