package ZenriRel;

/** 
* Represent how the frame starting points. It supports 5 points:
* UNBOUNDED_PRECEDING, UNBOUNDED_FOLLOWING, FOLLOWING,PRECEDING, CURRENT_ROW;
*
*/
public enum WindowFrameBound {
		
	/**
	* Start at the first row of this partition.
	*/
	UNBOUNDED_PRECEDING,

	/**
	* Stop at the last row of this partition.
	*/
	UNBOUNDED_FOLLOWING,

	/**
	* The current row.
	*/
	CURRENT_ROW,
	
	/**
    * Number of rows before current row.
    */
    PRECEDING,
    
    /**
	* Number of rows after current row.
	*/
    FOLLOWING
}
