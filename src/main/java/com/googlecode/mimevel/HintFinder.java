/*
 * Finds solving hints for a MimevelPuzzle and supplies the text and board units used to present
 * them. Each public find call copies the puzzle into two Boards, lets StrategyManager fill
 * candidates and search, and keeps only hints that touch a cell or candidate not already covered
 * by recorded steps. collectHints gathers up to three such hints of one class and picks one at
 * random as the current hint. The text methods read the hint and step from GameConfig.currentHint
 * and GameConfig.solverStep rather than from this object, and turn type codes into Android string
 * resources. The group finders read units from the graph board built by the last find call, so one
 * must come first, and findPeers and getSquigglyPositions also need getCurrentHint to return a
 * hint.
 */
package com.googlecode.mimevel;

import android.content.Context;
import android.content.res.Resources;

import app.sudoku.Board;
import app.sudoku.Cell;
import app.sudoku.strategy.Hint;
import app.sudoku.strategy.HintListener;
import app.sudoku.strategy.SetHint;
import app.sudoku.strategy.SingleHint;
import app.sudoku.strategy.StrategyManager;
import app.sudoku.strategy.rules.FishHint;
import app.sudoku.strategy.rules.HiddenSingleHint;
import app.sudoku.strategy.rules.XyRule;
import app.sudoku.strategy.rules.chains.ChainHint;
import app.sudoku.strategy.rules.chains.ChainLink;
import app.sudoku.strategy.rules.chains.ForcingChainHint;
import app.sudoku.strategy.rules.chains.ForcingChainRule;
import app.sudoku.strategy.rules.uniqueness.UniqueRectangleHint;
import app.sudoku.util.Holder;

import com.caa.sudoku.R;
import com.googlecode.mimevel.model.MimevelPuzzle;
import com.pelsavia.tutorial.GameConfig;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class HintFinder{
	/**
	 * Index into hints of the hint getCurrentHint returns; the collect methods set it to a random
	 * position and it stays 0 when hints is empty.
	 */
	private int hintIndex=0;

	/**
	 * Board filled from the puzzle and given to the StrategyManager constructor; getGroupsFor,
	 * findPeers and the other group finders read their units from it.
	 */
	private Board graph;
	/**
	 * Second copy of the same puzzle, set as the solver's working board before fillCandidates
	 * runs.
	 */
	private Board altgraph;

	private StrategyManager solver;
	MimevelPuzzle puzzle;

	/**
	 * Static, so shared by every HintFinder: set true whenever a hint is added to hints and
	 * cleared by resetState on each rebuild.
	 */
	public static boolean hintFound=false;
	
	/**
	 * Every hint the solver has reported since the last rebuild, in report order; null until the
	 * first search. Its size tells the search listener how many reported hints are already known.
	 */
	private List<Hint> allSteps=null;
	/**
	 * Useful hints of allSteps plus each step recorded by a search; null whenever allSteps is
	 * null.
	 */
	private List<Hint> filteredSteps=null;
	/**
	 * Holds at most the hint found by the latest search step, because searchNext clears it before
	 * searchStep appends.
	 */
	private List<Hint> foundSteps=new ArrayList<Hint>();
	/**
	 * Hints offered for display, all of one class; hintIndex picks one of them.
	 */
	ArrayList<Hint> hints=new ArrayList<Hint>();
	
	/**
	 * When false, isUseful accepts every hint and filterSteps copies allSteps unchanged.
	 */
	private boolean filtering=true;
	/**
	 * Cells a recorded step places a value in or names as its cell; a SingleHint on one of these
	 * is not useful.
	 */
	private Set<Cell> seenCells=new HashSet<Cell>();
	/**
	 * Per cell, the union of candidate bits already removed by recorded SetHints, indexed by
	 * candidate value.
	 */
	private Map<Cell, BitSet> seenValues=new HashMap<Cell, BitSet>();


	/**
	 * Replaces the collections instead of clearing them, so nothing from the previous puzzle
	 * carries over.
	 */
	private void resetSeen(){
		seenCells=new HashSet<Cell>();
		seenValues=new HashMap<Cell, BitSet>();
	}

	/**
	 * Both boards are filled from the same puzzle. graph keeps the puzzle state read by the group
	 * finders, and the solver is pointed at altgraph before candidates are filled.
	 * resetState must come last so that the seen sets and earlier steps from a previous puzzle are
	 * dropped.
	 */
	private void rebuildGraphs(){	
		graph=new Board();
		fillGraph(graph);
		solver = new StrategyManager(graph);

		altgraph=new Board();
		fillGraph(altgraph);

		solver.setWorkingBoard(altgraph);

		solver.fillCandidates();
		resetState();
	}

	/**
	 * A cell with one value gets that value, a cell with several gets them as candidates, and a
	 * cell with none is left as it is. Puzzle values are zero-based and board values one-based, so
	 * a puzzle value 4 becomes 5. The puzzle is read at (i, j) and the board cell at (j, i), the
	 * same order findPeers uses with getUnitAt.
	 */
	private void fillGraph(Board graph){
		for(int i=0;i<9;i++){
			for(int j=0;j<9;j++){
				int siz=puzzle.getValues(i, j).size();
				
				if(siz==1){
					graph.getCell(j, i).setValue(puzzle.getValues(i, j).nextValue(0)+1);
				}
				else if(siz>1){
					for(int z=0;z<siz;z++){
						for(int k=0;k<9;k++){
							if (puzzle.getValues(i, j).contains(k)) {
								graph.getCell(j, i).addCandidate(k+1);
							}
						}
					}
				}
			}
		}
	}

	//collects up to three consecutive hints of the same kind and picks one of them at random
	private void collectHints() {
		hints.clear();
		hintIndex=0;
		// Each pass runs one search; searchStep records every hint it finds in the seen sets, so
		// the next pass only accepts a hint that touches something new.
		for (int i = 0; i < 3; i++) {
			searchStep();
			if (foundSteps != null && foundSteps.size() > 0) {
				if (i > 0) {
					// A later hint is kept only if it has exactly the class of the first one; any
					// other class ends the collection.
					if (hints != null && hints.size() > 0 && foundSteps.get(0).getClass().equals(hints.get(0).getClass())) {
						hints.add(foundSteps.get(0));
						hintFound=true;
						// A forcing-chain or SetHint second hint ends the loop at once, and since
						// the first hint is added without this test, such hints stop at two while
						// other hints can reach three.
						if (foundSteps.get(0).getRule() instanceof ForcingChainRule
								|| foundSteps.get(0) instanceof SetHint)
							break;
					} else
						break;
				} else {
					hints.add(foundSteps.get(0));
					hintFound=true;
				}
			} else
				break;
		}
		if(hints.size()>0) {
			Random random = new Random();
			// nextInt may be negative, so the remainder runs from -(size-1) to size-1 and abs maps
			// it into range; with size 3 and nextInt -7, -7 % 3 is -1 and the index is 1.
			hintIndex = Math.abs(random.nextInt() % hints.size());
		}
	}

	/**
	 * Answers whether a hint of type TYPE exists without keeping it: hints is emptied and hasHint
	 * adds nothing to it, so getCurrentHint returns null afterwards.
	 */
	private boolean canHintAt(short TYPE){
		hints.clear();
		hintIndex=0;
		return hasHint(TYPE);
	}

	/**
	 * Same acceptance as collectHints but with a single search limited by TYPE, so at most one
	 * hint is kept and hintIndex ends at 0.
	 */
	private void collectHintsAt(short TYPE) {
		hints.clear();
		hintIndex=0;
		for (int i = 0; i < 1; i++) { //only one search step
			searchStepWith(TYPE);
			if (foundSteps != null && foundSteps.size() > 0) {
				if (i > 0) {
					if (hints != null && hints.size() > 0 && foundSteps.get(0).getClass().equals(hints.get(0).getClass())) {
						hints.add(foundSteps.get(0));
						hintFound=true;
						if (foundSteps.get(0).getRule() instanceof ForcingChainRule
								|| foundSteps.get(0) instanceof SetHint)
							break;
					} else
						break;
				} else {
					hints.add(foundSteps.get(0));
					hintFound=true;
				}
			} else
				break;
		}
		if(hints.size()>0) {
			Random random = new Random();
			hintIndex = Math.abs(random.nextInt() % hints.size());
		}
	}
	
	/**
	 * Adds a step to filteredSteps and marks what it covers, so isUseful rejects later steps that
	 * only repeat it. Any step that is not a SingleHint is cast to SetHint.
	 */
	private void recordStep(Hint step){
		filteredSteps.add(step);
		
		if(step instanceof SingleHint){
			SingleHint sh=(SingleHint)step;
			seenCells.add(sh.getCell());
		}
		else{
			SetHint sh=(SetHint)step;
			// Removals are merged per cell with or, so seenValues holds the union of every
			// recorded removal on that cell.
			Map<Cell, BitSet> stepvals=sh.getRemovablePotentials(0);
			
			for(Cell cell:stepvals.keySet()){
				BitSet stepval=stepvals.get(cell);
				
				BitSet seenVal=seenValues.get(cell);
				
				if(seenVal==null){
					seenVal=new BitSet(10);
					seenValues.put(cell, seenVal);
				}
				
				seenVal.or(stepval);
			}
			
			Cell rel=sh.getCell();
			
			// A SetHint without a cell still contributes its removals; only the cell mark is
			// skipped.
			if(rel==null){
				return;
			}
			
			seenCells.add(rel);
		}
	}

	/**
	 * Runs at the end of every rebuild. With allSteps null, filterSteps sets filteredSteps to null
	 * as well; searchNext creates both lists again on the next search.
	 */
	private void resetState(){
		allSteps=null;
		resetSeen();
		filterSteps();
		foundSteps.clear();
		hintFound=false;
	}

	/**
	 * Rebuilds filteredSteps from allSteps, passing each useful hint in order through recordStep,
	 * which also grows the seen sets, so a hint covered by an earlier one in the list is skipped.
	 */
	private void filterSteps(){
		filteredSteps=null;

		if(allSteps!=null){
			filteredSteps=new ArrayList<Hint>();

			if(filtering){
				for(Hint hint:allSteps){
					if(isUseful(hint)){
						recordStep(hint);
					}
				}
			}
			else{
				for(Hint hint:allSteps){
					filteredSteps.add(hint);
				}
			}
		}
	}
	
	/**
	 * Runs one search and, on a hit, records the hint and leaves it as the only entry of
	 * foundSteps; anything thrown during the search is discarded and nothing is recorded.
	 */
	private void searchStep(){
		try{
			Hint hint=searchNext();
			
			if(hint!=null){
				recordStep(hint);
				foundSteps.add(hint);
			}
		}
		catch(Throwable t){
			
		}
	}	

	/**
	 * The solver is given the hints already reported; the listener treats the first
	 * allSteps.size() distinct hints it hears as known and anything past them as new. Example:
	 * with 2 known hints, the third distinct report makes seen hold 3, more than 2, so it is
	 * appended to allSteps and, if useful, kept while InterruptedException ends the search. A new
	 * hint that is not useful is still appended, so later searches count it as known.
	 */
	private Hint searchNext() {
		if(allSteps==null){
			allSteps=new ArrayList<Hint>();
			filterSteps();
		}

		final List<Hint> seen = new ArrayList<Hint>();

		final Holder<Hint> holder = new Holder<Hint>();

		solver.findHint(allSteps, seen, new HintListener() {
			@Override
			public void onHint(Hint hint) throws InterruptedException {
				// Repeated reports are ignored, so seen counts distinct hints only.
				if (seen.contains(hint)) {
					return;
				}
				seen.add(hint);
				if(seen.size()>allSteps.size()){
					allSteps.add(hint);
					if (isUseful(hint)) {
						holder.set(hint);
						throw new InterruptedException();
					}
				}
			}
		});
		
		// Cleared on every search, so callers see in foundSteps only what they add after this
		// returns.
		foundSteps.clear();
		return holder.isSet() ? holder.get() : null;
	}

	private void searchStepWith(short TYPE){
		try{
			Hint hint=searchNextWith(TYPE);
			if(hint!=null){
				recordStep(hint);
				foundSteps.add(hint);
			}
		}
		catch(Throwable t){
			
		}
	}
	/**
	 * Passes TYPE to selectRules instead of calling findHint; the rules for accepting a new hint
	 * are the same as in searchNext.
	 */
	private Hint searchNextWith(short TYPE) {
		if(allSteps==null){
			allSteps=new ArrayList<Hint>();
			filterSteps();
		}

		final List<Hint> seen = new ArrayList<Hint>();

		final Holder<Hint> holder = new Holder<Hint>();

		solver.selectRules(allSteps, seen, new HintListener() {
			@Override
			public void onHint(Hint hint) throws InterruptedException {
				if (seen.contains(hint)) {
					return;
				}
				seen.add(hint);
				if(seen.size()>allSteps.size()){
					allSteps.add(hint);
					if (isUseful(hint)) {
						holder.set(hint);
						throw new InterruptedException();
					}
				}
			}
		},TYPE);
		
		foundSteps.clear();
		return holder.isSet() ? holder.get() : null;
	}
	
	/**
	 * A SingleHint is useful if its cell is not yet in seenCells; any other hint is treated as a
	 * SetHint and checked by isNovelBitStep.
	 */
	private boolean isUseful(Hint hint){
		if(!filtering){
			return true;
		}

		if(hint instanceof SingleHint){
			return isNovelCell(seenCells, (SingleHint)hint);
		}

		return isNovelBitStep(seenValues, seenCells, (SetHint)hint);
	}

	/**
	 * A step is novel if on some cell it removes a candidate not yet removed there, or otherwise
	 * if its cell is not yet known. Example: with 3 already removed on cell A, a step removing 3
	 * and 5 from A leaves 5 after andNot and is novel; one removing only 3 from A is novel only
	 * through an unseen cell.
	 */
	private boolean isNovelBitStep(Map<Cell, BitSet> knownValues, Set<Cell> knownCells, SetHint step){
		Map<Cell, BitSet> stepVals=step.getRemovablePotentials(0);

		for(Cell cell:stepVals.keySet()){
			BitSet stepVal=stepVals.get(cell);
			BitSet knownVal=knownValues.get(cell);

			if(knownVal==null){
				return true;
			}
			else{
				// Cloned so that andNot leaves the step's own bit set unchanged.
				BitSet isNovel=(BitSet)stepVal.clone();
				isNovel.andNot(knownVal);
				if(!isNovel.isEmpty()){
					return true;
				}
			}
		}

		Cell rel=step.getCell();
		if(rel!=null){
			if(!knownCells.contains(rel)){
				return true;
			}
		}

		return false;
	}

	/**
	 * Only the cell is compared, not the value placed, so any SingleHint on a seen cell is
	 * rejected.
	 */
	private boolean isNovelCell(Set<Cell> cells, SingleHint step){
		Cell cell=step.getCell();

		if(!cells.contains(cell)){
			return true;
		}

		return false;
	}

	/**
	 * A group survives only if some candidate 1..9 in it is held by no other group in the list,
	 * groups being compared by identity. Removals take effect at once, so a group visited later
	 * can become unique. Example: A holds 1 and 2, B holds 2; B is visited first and dropped since
	 * 2 is also in A, then A stays because 1 is only in A.
	 */
	public ArrayList<Board.Unit> removeRedundant(ArrayList<Board.Unit> theGroupList)
	{
		boolean theReason;
		boolean theExtraReason;
		int i;

		for(i=theGroupList.size()-1; i>-1;i--)//from the end, remove each group none of whose candidates is unique to it
		{
			theReason=false;
			for (int j=1; j <10&&theReason==false; j++)//for nums 1 - 9
			{
				if(theGroupList.get(i).hasCandidate(j))//if the group has this candidate
				{
					theExtraReason=false;
					for(int k=0; k<theGroupList.size()&&theExtraReason==false;k++)//if the candidate is also in another group
						if(theGroupList.get(k)!=theGroupList.get(i))
							if(theGroupList.get(k).hasCandidate(j))
								theExtraReason=true;
					if(theExtraReason==false)
						theReason=true;
				}
			}
			if(theReason==false)
				theGroupList.remove(i);
		}

		return theGroupList;
	}

	/**
	 * Compares row and column of two entries of GameConfig.chain; a negative index gives false
	 * without reading the list.
	 */
	public boolean sameCell(int index1, int index2)
	{
		if (index1 > -1 && index2 > -1)
			return (GameConfig.chain.get(index1).cell.getRow() == GameConfig.chain.get(index2).cell.getRow()) && (GameConfig.chain.get(index1).cell.getColumn() == GameConfig.chain.get(index2).cell.getColumn());
		return false;
	}

	/**
	 * True when some cell appears in both units and has value 0; each unit is read as nine cells,
	 * and the search stops at the first such cell.
	 */
	public boolean sharesEmptyCell(Board.Unit group1, Board.Unit group2)
	{
		boolean theReason = false;
		for (int i = 0; i <9 &&theReason==false; i++)
		{
			for (int j = 0; j <9 &&theReason==false; j++)
			{
				if(group1.getCell(i).equals(group2.getCell(j)))
				{
					if (group1.getCell(i).getValue() == 0)
						theReason=true;
				}
			}
		}
		return theReason;
	}

	/**
	 * Each call drops all state from the previous puzzle, since rebuildGraphs resets allSteps and
	 * the seen sets.
	 */
	public void findHints(MimevelPuzzle p){
		puzzle=p;
		rebuildGraphs();
		collectHints();
	}
	
	public void findHintsFor(MimevelPuzzle p,short TYPE){
		puzzle=p;
		rebuildGraphs();
		collectHintsAt(TYPE);
	}
	
	/**
	 * hints is left empty, so hasHints is false even when this returns true.
	 */
	public boolean hasHintFor(MimevelPuzzle p,short TYPE){
		puzzle=p;
		rebuildGraphs();
		return canHintAt(TYPE);
	}
	
	/**
	 * Runs a typed search on the current boards without recording the result, though a new hint is
	 * still appended to allSteps by searchNextWith; any throwable counts as no hint.
	 */
	public boolean hasHint(short TYPE) {
		try {
			Hint hint=searchNextWith(TYPE);
			if (hint != null)
				return true; 
		}
		catch(Throwable t){
			
		}
		return false;
	}

	/**
	 * The resource name is a prefix chosen by the current hint's type plus GameConfig.solverStep,
	 * so type 11 at step 2 reads pointing_summary_2; NUMBER_SOL is then filled with a candidate
	 * list or the placed value.
	 */
	public String getSummary(Context context){
		// This starting prefix is what case 14 keeps when solverStep is not 1.
		String stringName="claiming_summary_";
		String summary = "";

		switch (GameConfig.currentHint.getType()) {
		case 0:
			stringName="full_house_summary_";
			break;
		case 1:
			stringName="cross_hatching_summary_";
			break;
		case 2:
			// Type 2 hints are cast to HiddenSingleHint, and needsMarks picks the annotations
			// variant.
			if(((HiddenSingleHint)GameConfig.currentHint).needsMarks)
				stringName="hidden_single_anotations_summary_";
			else
				stringName="hidden_single_summary_";
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			stringName="direct_hidden_set_summary_";
			break;
		case 7:
		case 8:
		case 9:
		case 10:
			stringName="hidden_set_summary_";
			break;
		case 11:
			stringName="pointing_summary_";
			break;
		case 12:
			stringName="claiming_summary_";
			break;
		case 13:
			// From step 2 on, the hint's second unit decides between column and row text; earlier
			// steps use the plain pointing text.
			if(GameConfig.solverStep>1){
				if(GameConfig.currentHint.getUnits()[1] instanceof Board.Column){//col

					stringName="pointing_summary_column_";
					break;
				}
				else
				{
					stringName="pointing_summary_row_";
					break;
				}
			}
			stringName="pointing_summary_";
			break;
		case 14: //hint for claiming

			// Only step 1 splits by the hint's first unit; other steps keep the plain claiming
			// prefix set at the start.
			if(GameConfig.solverStep==1){
				if(GameConfig.currentHint.getUnits()[0] instanceof Board.Column){//col

					stringName="claiming_summary_column_";
					break;
				}
				else
				{
					stringName="claiming_summary_row_";
					break;
				}
			}
			break;
		case 15:
			// Fish texts split on whether regionType is the Row class; any other region type gets
			// the column text.
			if(((SetHint)GameConfig.currentHint).regionType.equals(Board.Row.class))
				stringName="xwing_row_summary_";
			else
				stringName="xwing_col_summary_";
			break;
		case 16:
			if(((SetHint)GameConfig.currentHint).regionType.equals(Board.Row.class))
				stringName="swordfish_row_summary_";
			else
				stringName="swordfish_col_summary_";
			break;
		case 17:
			if(((SetHint)GameConfig.currentHint).regionType.equals(Board.Row.class))
				stringName="jellyfish_row_summary_";
			else
				stringName="jellyfish_col_summary_";
			break;
		case 18:
		case 19:
		case 20:
		case 21:
			stringName="naked_set_summary_";
			break;
		case 22:
			stringName="naked_single_summary_";
			break;
		case 23:
			stringName="unique_rectangle_type1_summary_";
			break;
		case 24:
			stringName="unique_rectangle_type2_summary_";
			break;
		case 29:
			stringName="xywing_summary_";
			break;
		case 30:
			stringName="xyzwing_summary_";
			break;
		// Unlisted types leave summary empty.
		default:
			stringName="";
			break;

		}

		// getIdentifier returns 0 when no string of that name exists, so each prefix needs a
		// string for every step at which it is shown.
		if(stringName!=""){
			Resources res=context.getResources();
			int resID = res.getIdentifier(stringName+GameConfig.solverStep, "string", context.getPackageName());
			summary=context.getString(resID);
		}


		if(summary.contains("NUMBER_SOL")){
			// Bit i stands for candidate i; the list is written from bit 0 up to bit 9.
			BitSet theCands=new BitSet(9);

			if(GameConfig.currentHint instanceof SetHint){
				// For a simple fish rule at step 1 the list is every candidate the hint's cells
				// still hold; the rule is cast to XyRule for this test.
				if(GameConfig.currentHint instanceof FishHint && ((XyRule)GameConfig.currentHint.getRule()).simple && GameConfig.solverStep==1)
				{
					for(int j=0;j<((SetHint)GameConfig.currentHint).getCells().length;j++)
						theCands.or(((SetHint)GameConfig.currentHint).getCells()[j].getPotentials());
				}
				else if(GameConfig.currentHint instanceof FishHint && GameConfig.solverStep==3) {
					// Starting with all bits set makes the first and a plain copy, so the result
					// is the candidates common to the selected potentials of every cell from index
					// 1 on; cell 0 is not included.
					theCands.set(0, 10, true);

					for (int j = 1; j < ((SetHint) GameConfig.currentHint).getCells().length; j++)
						theCands.and(((SetHint) GameConfig.currentHint).getSelectedPotentials(0).get(((SetHint) GameConfig.currentHint).getCells()[j]));
				}
				else if(GameConfig.currentHint.getRule().toString().equals(GameConfig.uniquePatternsName) && (GameConfig.solverStep==2 || GameConfig.currentHint instanceof UniqueRectangleHint))
					theCands.or(GameConfig.candidateBits);
				else
				{
					// Otherwise the list is the union of the selected potentials over all the
					// hint's cells.
					for(int j=0;j<((SetHint)GameConfig.currentHint).getCells().length;j++)
						theCands.or(((SetHint)GameConfig.currentHint).getSelectedPotentials(0).get(((SetHint)GameConfig.currentHint).getCells()[j]));
				}
				String candString="";
				// Example: bits 3 and 5 give "3, 5, " and the trim leaves "3, 5"; with no bits the
				// string stays empty.
				for(int i=0;i<10;i++)
					if(theCands.get(i))
						candString=candString+i+", ";
				candString=candString.length()>1?candString.substring(0,candString.length()-2):candString;//remove comma space at end
				summary = summary.replace("NUMBER_SOL",""+candString);
			}
			else{
				// Hints that are not SetHints show their single value.
				summary=summary.replace("NUMBER_SOL",""+GameConfig.currentHint.getValue());
			}

		}



		return summary;

	}

	/**
	 * Only chain hints get text, one part per solverStep: step 0 introduces by chain type, step 1
	 * opens from the first link of the hint's first chain, and step s from 2 on describes link s-1
	 * of GameConfig.chain against link s-2. Step chain.size()+1 gives the closing text; with three
	 * links, steps 2 and 3 describe links 1 and 2 and step 4 finishes from link 2.
	 */
	public String getExplanation(Context context){
		String explanation = "";
		if(GameConfig.currentHint instanceof ForcingChainHint || GameConfig.currentHint instanceof ChainHint){
			int resID = 0;
			
			if (GameConfig.solverStep == 0)
			{
				switch(GameConfig.currentHint.getType())
				{
				case 53:
					resID = R.string.forcing_x_chain_summary_0;
					break;
				case 51:
					resID = R.string.forcing_y_chain_summary_0;
					break;
				case 52:
					resID = R.string.turbot_fish_summary_0; 
					break;
				default:
					resID = R.string.forcing_chain_summary_0;
				}
			}
			else if(GameConfig.solverStep == 1){
				// The opening link comes from the hint's own chain data, not from
				// GameConfig.chain.
				Collection<ChainLink> steps = ((ChainHint) GameConfig.currentHint).getChainStarts();
				ChainLink startlink = steps.iterator().next();
				Collection<ChainLink> original = ((ChainHint) GameConfig.currentHint).getChain(startlink);
				ChainLink first = original.iterator().next();
				
				if (!first.negated)
					resID = R.string.turbot_fish_summary_init;
				else
					resID = R.string.turbot_fish_summary_init_not;
			}
			else if (GameConfig.chain == null)
				resID = 0; //no explanation without moves
			else if(GameConfig.solverStep - 1 < GameConfig.chain.size()
					&& GameConfig.chain.get(GameConfig.solverStep - 1).explanation != null
					&& GameConfig.chain.get(GameConfig.solverStep - 1).explanation.equals("4")){
				// Links with explanation code 4 always use the same-cell texts; the index is
				// bounds-checked because this test comes before the finish case, where
				// solverStep-1 equals the size.
				if(GameConfig.chain.get(GameConfig.solverStep - 1).negated)
					resID = R.string.turbot_fish_summary_same_cell_not_contains;
				else
					resID = R.string.turbot_fish_summary_same_cell_contains;
			}
			else if(GameConfig.solverStep - 1 == GameConfig.chain.size()){
				// The closing text depends on whether the last link is negated.
				if(!GameConfig.chain.get(GameConfig.chain.size()-1).negated)
					resID = R.string.turbot_fish_summary_finish;
				else
					resID = R.string.turbot_fish_summary_finish_not;
			}
			else if (GameConfig.chain.get(GameConfig.solverStep - 1).negated) {
				// From step 2 on, solverStep-2 is at least 0, so sameCell compares the current
				// link with the one before it.
				if(sameCell(GameConfig.solverStep-1,GameConfig.solverStep-1-1))
					resID = R.string.turbot_fish_summary_same_cell_not_contains;
				else
					resID = R.string.turbot_fish_summary_not_contains;
			} else {
				if(!sameCell(GameConfig.solverStep-1,GameConfig.solverStep-1-1))
					resID = R.string.turbot_fish_summary_contains;
				else
					resID = R.string.turbot_fish_summary_same_cell_contains;
			}
	
			// resID stays 0 only when GameConfig.chain is null at step 2 or later, and then no
			// text is read.
			if(resID != 0)
				explanation=context.getString(resID);
		}
		// VALUE_1 reads link solverStep-2, and VALUE_2 and EXPLAIN read link solverStep-1, so a
		// text using them needs GameConfig.chain set and solverStep at least 2 or 1 respectively.
		if(explanation.contains("VALUE_0"))
			explanation = explanation.replace("VALUE_0",""+GameConfig.currentHint.getValue());
		if(explanation.contains("VALUE_1"))
			explanation = explanation.replace("VALUE_1",""+GameConfig.chain.get(GameConfig.solverStep-2).value);
		if(explanation.contains("VALUE_2"))
			explanation = explanation.replace("VALUE_2",""+GameConfig.chain.get(GameConfig.solverStep-1).value);
		// EXPLAIN expands the current link's explanation code through getChainExplanation.
		if(explanation.contains("EXPLAIN"))
			explanation = explanation.replace("EXPLAIN",""+getChainExplanation(context,GameConfig.chain.get(GameConfig.solverStep-1).explanation));
		return explanation;

	}
	
	//type codes: 0-3 last remaining position in row/col/block/extra, 4 only one value in cell,
	//5-8 only once in row/col/block/extra, 9 last remaining value
	public String getChainExplanation(Context context, String type){
		// type must be non-null, as equals is called on it; a code outside 0..9 yields an empty
		// string.
		int resID = 0;
		if (type.equals("5"))
			resID = R.string.chains_explain_only_once_in_row;
			else if (type.equals("6"))
				resID = R.string.chains_explain_only_once_in_col;
			else if (type.equals("7"))
				resID = R.string.chains_explain_only_once_in_block;
			else if (type.equals("8"))
				resID = R.string.chains_explain_only_once_in_extra;
			else if (type.equals("4"))
				resID = R.string.chains_explain_only_one_value;
			else if (type.equals("0"))
				resID = R.string.chains_explain_only_remain_one_position_row;
			else if (type.equals("1"))
				resID = R.string.chains_explain_only_remain_one_position_col;
			else if (type.equals("2"))
				resID = R.string.chains_explain_only_remain_one_position_block;
			else if (type.equals("3"))
				resID = R.string.chains_explain_only_remain_one_position_extra;
			else if (type.equals("9"))
				resID = R.string.chains_explain_only_remain_one_value;
			else 
				return "";
			
			return context.getString(resID);
	}

	/**
	 * Several types share a title, such as 12 and 14 for claiming or 11 and 13 for pointing, and
	 * any unlisted type gets the literal Hint.
	 */
	public String getTitle(Context context) {
		int resID = 0;
		switch (GameConfig.currentHint.getType()) {
		case 24:
			resID = R.string.unique_rectangle_type2_title;
			break;
		case 23:
			resID = R.string.unique_rectangle_type1_title;
			break;
		case 22:
			resID = R.string.naked_single_title;
			break;
		case 21:
			resID = R.string.naked_sets_title;
			break;
		case 20:
			resID = R.string.naked_quads_title;
			break;
		case 19:
			resID = R.string.naked_triplets_title;
			break;
		case 18:
			resID = R.string.naked_pairs_title;
			break;
		case 17:
			resID = R.string.jellyfish_title;
			break;
		case 16:
			resID = R.string.swordfish_title;
			break;
		case 15:
			resID = R.string.xwing_title;
			break;
		case 14:
		case 12:
			resID = R.string.claiming_title;
			break;
		case 13:
		case 11:
			resID = R.string.pointing_title;
			break;
		case 10:
		case 6:
			resID = R.string.hidden_sets_title;
			break;
		case 9:
		case 5:
			resID = R.string.hidden_quads_title;
			break;
		case 8:
			resID = R.string.hidden_triplets_title;
			break;
		case 7:
			resID = R.string.hidden_pairs_title;
			break;
		case 4:
			resID = R.string.direct_hidden_triplets_title;
			break;
		case 3:
			resID = R.string.direct_hidden_pairs_title;
			break;
		case 2:
			if(((HiddenSingleHint)GameConfig.currentHint).needsMarks)
				resID = R.string.hidden_single_anotations_title;
			else
				resID = R.string.hidden_single_title;
			break;
		case 1:
			resID = R.string.cross_hatching_title;
			break;
		case 0:
			resID = R.string.full_house_title;
			break;
		case 29:
			resID = R.string.xywing_title;
			break;
		case 30:
			resID = R.string.xyzwing_title;
			break;
		case 50:
			resID = R.string.forcing_chain_title;
			break;
		case 51:
			resID = R.string.forcing_y_chain_title;
			break;
		case 52:
			resID = R.string.turbot_fish_title;
			break;
		case 53:
			resID = R.string.forcing_x_chain_title;
			break;
		default:
			return "Hint";
		}
		return context.getString(resID);
	}
	
	/**
	 * After a collect, hintIndex is below hints.size() because it is reduced modulo that size.
	 */
	public Hint getCurrentHint(){
		if(hints.size()>0){
			return hints.get(hintIndex);
		}
		return null;
	}
	
	/**
	 * For each entry of theVals the first two floats are cast to int as board coordinates, and
	 * each group of that cell that intersects theCands and shares an empty cell with it is added.
	 * The break only leaves the innermost loop, so a group is added once per shared empty cell and
	 * again for each entry that reaches it, and the list can hold duplicates.
	 */
	public ArrayList<Board.Unit> findGroupsAt(Board.Unit theCands, ArrayList<float[]> theVals)
	{
		ArrayList<Board.Unit> theGroupList=new ArrayList<Board.Unit>();
		ArrayList<Board.Unit> theCellPositionGroups;
		for(int i=0; i<theVals.size();i++)  //for all the cells to be resolved
		{
			theCellPositionGroups=getGroupsFor(graph.getCell((int)theVals.get(i)[0],(int)theVals.get(i)[1]));
			for(int j=0;j<theCellPositionGroups.size();j++) //for all the groups the cell being anaylsed has
			{
				if(theCands.intersects(theCellPositionGroups.get(j)))//if the candidate group of the cell being analysed is linked to current group
				{
					for (int k = 0; k<9; k++) //for all cells(candidates) in this group
					{
						for (int k2 = 0; k2<9; k2++)
						{
							if(theCands.getCell(k).equals(theCellPositionGroups.get(j).getCell(k2)))//if the two candidate cells are the same cell 
								if (theCands.getCell(k).getValue() == 0)                //check value is 0
								{
									theGroupList.add(theCellPositionGroups.get(j));//add the group as a linked group
									break;
								}
						}
					}
				}
			}
		}
		return theGroupList;

	}
	
	/**
	 * Always starts with the cell's row and column, then adds units for GameConfig.puzzleType; a
	 * puzzleType matched by no case yields just those two.
	 */
	public ArrayList<Board.Unit> getGroupsFor(Cell theCurrentCell)
	{
		ArrayList<Board.Unit> theGroups = new ArrayList<Board.Unit>();

		theGroups.add(graph.getUnit(Board.Row.class, theCurrentCell));
		theGroups.add(graph.getUnit(Board.Column.class, theCurrentCell));

		switch (GameConfig.puzzleType)
		{
			case STANDARD:
			{
				theGroups.add(graph.getUnit(Board.StandardRegion.class, theCurrentCell));
				break;
			}
			case STANDARD_X:
			{
				theGroups.add(graph.getUnit(Board.StandardRegion.class, theCurrentCell));
				// The marked unit is added only when the cell lies in one; the early return gives
				// the same list the break would.
				if(graph.getUnit(Board.XMarks.class,theCurrentCell)!=null)
					theGroups.add(graph.getUnit(Board.XMarks.class,theCurrentCell));
				else
					return theGroups;
				break;
			}
			case STANDARD_HYPER:
			{
				theGroups.add(graph.getUnit(Board.StandardRegion.class, theCurrentCell));
				if(graph.getUnit(Board.HyperMarks.class,theCurrentCell)!=null)
					theGroups.add(graph.getUnit(Board.HyperMarks.class,theCurrentCell));
				else
					return theGroups;
				break;
			}
			case STANDARD_PERCENT:
			{
				theGroups.add(graph.getUnit(Board.StandardRegion.class, theCurrentCell));
				if(graph.getUnit(Board.PercentMarks.class,theCurrentCell)!=null)
					theGroups.add(graph.getUnit(Board.PercentMarks.class,theCurrentCell));
				else
					return theGroups;
				break;
			}
			case STANDARD_COLOR:
			{
				theGroups.add(graph.getUnit(Board.StandardRegion.class, theCurrentCell));
				// Color types add the color unit without a null check.
				theGroups.add(graph.getUnit(Board.ColorMarks.class, theCurrentCell));
				break;
			}
			case SQUIGGLY:
			{
				theGroups.add(graph.getUnit(Board.Squiggly.class, theCurrentCell));
				break;
			}
			case SQUIGGLY_X:
			{
				// For squiggly types with X, hyper or percent marks the marked unit comes before
				// the squiggly area, while for dot and wheel it comes after; callers get the units
				// in this order.
				if(graph.getUnit(Board.XMarks.class,theCurrentCell)!=null)
					theGroups.add(graph.getUnit(Board.XMarks.class,theCurrentCell));
				theGroups.add(graph.getUnit(Board.Squiggly.class, theCurrentCell));
				break;
			}
			case SQUIGGLY_HYPER:
			{
				if(graph.getUnit(Board.HyperMarks.class,theCurrentCell)!=null)
					theGroups.add(graph.getUnit(Board.HyperMarks.class,theCurrentCell));
				theGroups.add(graph.getUnit(Board.Squiggly.class, theCurrentCell));
				break;
			}
			case SQUIGGLY_PERCENT:
			{
				if(graph.getUnit(Board.PercentMarks.class,theCurrentCell)!=null)
					theGroups.add(graph.getUnit(Board.PercentMarks.class,theCurrentCell));
				theGroups.add(graph.getUnit(Board.Squiggly.class, theCurrentCell));
				break;
			}
			case SQUIGGLY_COLOR:
			{
				theGroups.add(graph.getUnit(Board.ColorMarks.class, theCurrentCell));
				theGroups.add(graph.getUnit(Board.Squiggly.class, theCurrentCell));
				break;
			}
			case STANDARD_DOT:
			{
				theGroups.add(graph.getUnit(Board.StandardRegion.class, theCurrentCell));
				if(graph.getUnit(Board.DotMarks.class,theCurrentCell)!=null)
					theGroups.add(graph.getUnit(Board.DotMarks.class,theCurrentCell));
				else
					return theGroups;
				break;
			}
			case SQUIGGLY_DOT:
			{
				theGroups.add(graph.getUnit(Board.Squiggly.class, theCurrentCell));
				if(graph.getUnit(Board.DotMarks.class,theCurrentCell)!=null)
					theGroups.add(graph.getUnit(Board.DotMarks.class,theCurrentCell));
				else
					return theGroups;
				break;
			}
			case STANDARD_WHEEL:
			{
				theGroups.add(graph.getUnit(Board.StandardRegion.class, theCurrentCell));
				if(graph.getUnit(Board.WheelMarks.class,theCurrentCell)!=null)
					theGroups.add(graph.getUnit(Board.WheelMarks.class,theCurrentCell));
				else
					return theGroups;
				break;
			}
			case SQUIGGLY_WHEEL:
			{
				theGroups.add(graph.getUnit(Board.Squiggly.class, theCurrentCell));
				if(graph.getUnit(Board.WheelMarks.class,theCurrentCell)!=null)
					theGroups.add(graph.getUnit(Board.WheelMarks.class,theCurrentCell));
				else
					return theGroups;
				break;
			}
		}

		return theGroups;
	}

	//peers of the last cell where the step value is placed
	public ArrayList<Board.Unit> findPeers()
	{
		ArrayList<Board.Unit>theCommonGroup=new ArrayList<Board.Unit>();
		// Only hint types 1 and 2 produce groups; any other type gets an empty list, and a current
		// hint must exist.
		if (getCurrentHint().getType() ==1 ||getCurrentHint().getType() ==2){
		if(GameConfig.isSquigglyPuzzle())
		{
			Board.Squiggly theGroup=(Board.Squiggly) graph.getUnit(Board.Squiggly.class, getCurrentHint().getCell());
			for (int i = 0; i <9; i++)
			{
				for (int j = 0; j <9; j++)
				{
					if(i!=getCurrentHint().getCell().getRow() || (j!=getCurrentHint().getCell().getColumn()))//if not current unit
					{
						if(puzzle.getValues(i,j).size()==1)//if actual value
						{
							// Puzzle values are zero-based, hence the value minus 1; only cells
							// already solved to the hint's value count.
							if(puzzle.getValues(i,j).contains(getCurrentHint().getValue()-1))
							{
								// The row and column of each such cell are kept when they meet the
								// hint cell's area and share an empty cell with it.
								if(graph.getUnitAt(Board.Row.class,j,i).intersects(theGroup))//if on the same row, col or box
								{
									if(sharesEmptyCell(theGroup,graph.getUnitAt(Board.Row.class,j,i)))
										theCommonGroup.add(graph.getUnitAt(Board.Row.class,j,i));
								}
								if(graph.getUnitAt(Board.Column.class,j,i).intersects(theGroup))//if on the same row, col or box
								{
									if(sharesEmptyCell(theGroup,graph.getUnitAt(Board.Column.class,j,i)))
										theCommonGroup.add(graph.getUnitAt(Board.Column.class,j,i));
								}
							}
						}
					}
				}
			}

		}
		else
		{
			// Same search as the squiggly branch, with the hint cell's standard region as the
			// area.
			Board.StandardRegion theGroup = (Board.StandardRegion) graph.getUnit(Board.StandardRegion.class,  getCurrentHint().getCell());
			for (int i = 0; i <9; i++)
			{
				for (int j = 0; j <9; j++)
				{
					if(i!=getCurrentHint().getCell().getRow() || (j!=getCurrentHint().getCell().getColumn()))//if not current unit
					{
						if(puzzle.getValues(i,j).size()==1)//if actual value
						{
							if(puzzle.getValues(i,j).contains(getCurrentHint().getValue()-1))
							{
								if(graph.getUnitAt(Board.Row.class,j,i).intersects(theGroup))//if on the same row, col or box
								{
									if(sharesEmptyCell(theGroup,graph.getUnitAt(Board.Row.class,j,i)))
										theCommonGroup.add(graph.getUnitAt(Board.Row.class,j,i));
								}
								if(graph.getUnitAt(Board.Column.class,j,i).intersects(theGroup))//if on the same row, col or box
								{
									if(sharesEmptyCell(theGroup,graph.getUnitAt(Board.Column.class,j,i)))
										theCommonGroup.add(graph.getUnitAt(Board.Column.class,j,i));
								}
							}
						}
					}
				}
			}
		}
		}
		return theCommonGroup;
	}

	//line and region shared by the cells with the most candidates
	public ArrayList<Board.Unit> findCommonGroup(Cell theCells[])
	{
		ArrayList<Board.Unit> theCommonGroup=new ArrayList<Board.Unit>();
		ArrayList<Cell> theCands=new ArrayList<Cell>();

		theCands.add(theCells[0]);

		int thePos =0;
		// The first cell with the strictly largest candidate count leads, and every other cell
		// with that count follows. Example: counts 2, 3, 3 give the cells at 1 and 2. At least two
		// cells must share the top count, since theCands.get(1) is read next.
		for(int i=1;i<theCells.length;i++)// First find the cell with most cands
			if(theCells[i].getPotentials().cardinality()>theCands.get(0).getPotentials().cardinality())
			{
				theCands.clear();
				theCands.add(theCells[i]);
				thePos =i;
			}
		for(int i=0;i<theCells.length ;i++)
		{
			if(theCells[i].getPotentials().cardinality()==theCands.get(0).getPotentials().cardinality() && thePos!=i)
			{
				theCands.add(theCells[i]);
			}
		}

		//get the lines the candidate groups are in

		if (theCands.get(0).getColumn() == theCands.get(1).getColumn())//vertical
		{
			// Only the first two leading cells decide the line; if they share neither column nor
			// row, no line is added.
			theCommonGroup.add(graph.getUnit(Board.Column.class,theCands.get(0)));
		}
		else if (theCands.get(0).getRow() == theCands.get(1).getRow())//horizontal
		{
			theCommonGroup.add(graph.getUnit(Board.Row.class,theCands.get(0)));
		}

		//get the region the candidate group is in
		switch (GameConfig.puzzleType)
		{
			case STANDARD:
			case STANDARD_X:
			case STANDARD_HYPER:
			case STANDARD_PERCENT:
			case STANDARD_COLOR:
			case STANDARD_DOT:
			case STANDARD_WHEEL:
			{
				// The region is always that of the first leading cell.
				theCommonGroup.add(graph.getUnit(Board.StandardRegion.class,theCands.get(0)));
				break;
			}

			case SQUIGGLY:
			case SQUIGGLY_X:
			case SQUIGGLY_HYPER:
			case SQUIGGLY_PERCENT:
			case SQUIGGLY_COLOR:
			case SQUIGGLY_DOT:
			case SQUIGGLY_WHEEL:
			{
				theCommonGroup.add(graph.getUnit(Board.Squiggly.class,theCands.get(0)));
				break;
			}

		}

		return theCommonGroup;

	}


	//groups of cells 1 and 2 that intersect each other, RESTRICT selects which cell's groups are kept
	public ArrayList<Board.Unit> findLinkedGroups(Cell theCells[], int RESTRICT)
	{
		// theCells[0] is not read; cells 1 and 2 form the pair. RESTRICT -1 keeps both sides, 1
		// only cell 1's groups, 2 only cell 2's, and any other value yields an empty list;
		// contains keeps each group once.
		ArrayList<Board.Unit> theCommonGroup=new ArrayList<Board.Unit>();
		ArrayList<Board.Unit> theGroupPositions;
		ArrayList<Board.Unit> theGroupPositionsUnknowns;

		theGroupPositions=getGroupsFor(theCells[1]);
		theGroupPositionsUnknowns=getGroupsFor(theCells[2]);

		for(int i=0;i<theGroupPositions.size();i++)
		{
			for(int j=0;j<theGroupPositionsUnknowns.size();j++)
			{
				if(theGroupPositions.get(i).intersects(theGroupPositionsUnknowns.get(j)))
				{
					if(!theCommonGroup.contains(theGroupPositions.get(i)) && (RESTRICT==-1 || RESTRICT==1))
						theCommonGroup.add(theGroupPositions.get(i));
					if(!theCommonGroup.contains(theGroupPositionsUnknowns.get(j)) && (RESTRICT==-1 || RESTRICT==2))
						theCommonGroup.add(theGroupPositionsUnknowns.get(j));
				}
			}
		}



		return theCommonGroup;
	}

	//groups of cell 0 that intersect the linked groups of cells 1 and 2
	public ArrayList<Board.Unit> findChainGroups (Cell theCells[], int RESTRICT)
	{

		// Builds the linked groups of cells 1 and 2 as findLinkedGroups does, with RESTRICT 0
		// keeping both sides, then keeps those that meet a group of cell 0. RESTRICT 0 returns
		// only cell 0's groups, 1 or 2 only the linked groups of that side, and -1 both.
		ArrayList<Board.Unit> theCommonGroup=new ArrayList<Board.Unit>();
		ArrayList<Board.Unit> theGroupPositionsFirst=new ArrayList<Board.Unit>();
		ArrayList<Board.Unit> theGroupPositionsLast;
		ArrayList<Board.Unit> theGroupPositionsMiddle;

		theGroupPositionsMiddle=getGroupsFor(theCells[1]);
		theGroupPositionsLast=getGroupsFor(theCells[2]);

		//get the links in the last->middle boxes
		for(int i=0;i<theGroupPositionsMiddle.size();i++)
		{
			for(int j=0;j<theGroupPositionsLast.size();j++)
			{
				if(theGroupPositionsMiddle.get(i).intersects(theGroupPositionsLast.get(j)))
				{

					if(!theGroupPositionsFirst.contains(theGroupPositionsMiddle.get(i)) && (RESTRICT==-1 || RESTRICT==0 || RESTRICT==1))
						theGroupPositionsFirst.add(theGroupPositionsMiddle.get(i));
					if(!theGroupPositionsFirst.contains(theGroupPositionsLast.get(j)) && (RESTRICT==-1 || RESTRICT==0 || RESTRICT==2))
						theGroupPositionsFirst.add(theGroupPositionsLast.get(j));
				}
			}
		}
		// theGroupPositionsLast is reused here to hold cell 0's groups.
		theGroupPositionsLast=getGroupsFor(theCells[0]);

		//find boxes that form a chain with last->middle boxes
		for(int i=0;i<theGroupPositionsLast.size();i++)
		{
			for(int j=0;j<theGroupPositionsFirst.size();j++)
			{
				if(theGroupPositionsLast.get(i).intersects(theGroupPositionsFirst.get(j)))//if same row, col etc...
				{
					if(!theCommonGroup.contains(theGroupPositionsLast.get(i)) && (RESTRICT==-1 || RESTRICT==0))
						theCommonGroup.add(theGroupPositionsLast.get(i));
					if(!theCommonGroup.contains(theGroupPositionsFirst.get(j)) && RESTRICT!=0)
						theCommonGroup.add(theGroupPositionsFirst.get(j));
				}
			}
		}

		return theCommonGroup;
	}
	
	/**
	 * The index of the squiggly area that holds the current hint's cell.
	 */
	public int getSquigglyPositions() {
		return graph.getUnit(Board.Squiggly.class, getCurrentHint().getCell()).getIndex();
	}

	public boolean hasHints() {
		return hints.size()>0;
	}
}
