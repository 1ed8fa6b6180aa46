/*
 * Contract with two yes-or-no tests on a file name: whether it is filtered and whether it is
 * excluded.
 */
package com.alnofen.emu;

public interface StringFilter {
	

	public boolean isFiltered(String fileName) ;


	public boolean isExcluded(String fileName);


}
