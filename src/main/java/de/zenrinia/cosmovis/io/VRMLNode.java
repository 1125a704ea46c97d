/*
 * Parses a VRML-style text stream into a tree of node objects by reflection: each node subclass
 * declares fields whose names are the attribute names and whose Java types decide which kind of
 * token must follow. The root constructor installs the shared StreamTokenizer and clears the DEF
 * and PROTO tables, then parse reads the top-level nodes into the root's children field. Every
 * other node is built by reflection from CLASS_BASE plus its type word, and its no-arg constructor
 * parses its own braced block from the same tokenizer, so nesting follows object construction. DEF
 * and USE share nodes through m_defs, and PROTO keeps a template node whose IS bindings are stored
 * in per-prototype alias maps. Those maps are swapped into the static alias fields while a
 * prototype body or instance is parsed, then restored; any error is logged and thrown as an
 * IOException with a line number and code.
 */
package de.zenrinia.cosmovis.io;

import de.zenrinia.cosmobasics.errors.CbLog;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Subclasses need a public no-arg constructor, because nested nodes are created with
 * getConstructor().newInstance(), and they must declare their attributes themselves, because parse
 * looks fields up with getDeclaredField.
 */
abstract class VRMLNode {

	/**
	 * Parser states, meaning the kind of token parse expects next: EXP_NAME waits for an attribute
	 * name, and the others wait for that attribute's value and are chosen from the attribute
	 * field's Java type.
	 */
	private final int EXP_NAME = 0;
	private final int EXP_NUMERIC = 1;
	private final int EXP_STRING = 2;
	private final int EXP_NODE = 3;
	private final int EXP_BOOLEAN = 4;
	private final int EXP_NUMERIC_ARRAY = 5;
	private final int EXP_STRING_ARRAY = 6;
	private final int EXP_NODE_ARRAY = 7;
	/**
	 * Prefix for reflective class lookup; a node type word is appended to it to form the fully
	 * qualified class name.
	 */
	private final String CLASS_BASE = "de.zenrinia.cosmovis.io.VRML";

	/**
	 * Shared by every node of one parse; only the root constructor sets it, and while it is null
	 * parse returns at once.
	 */
	protected static StreamTokenizer st = null;

	/**
	 * Maps a DEF name to its node; it is filled by parseNodeArray and read by USE, and a repeated
	 * DEF name replaces the earlier entry.
	 */
	protected static HashMap<String, VRMLNode> m_defs;
	/**
	 * Maps a PROTO name to its prototype; words are looked up here before they are treated as
	 * class names.
	 */
	protected static HashMap<String, VRMLPrototype> m_protos;
	protected static HashMap<String, Field> m_aliasField; // if != null, we're inside a prototype and the default stack is shadowed by this alias stack
	/**
	 * Maps a generic name to the node that owns the aliased field; it is filled by IS together
	 * with m_aliasField, and the two are always swapped as a pair.
	 */
	protected static HashMap<String, VRMLNode> m_aliasNode;

	/**
	 * Root entry point: it must run before any node is built with the no-arg constructor, since it
	 * installs the tokenizer and the fresh DEF and PROTO tables that all later nodes share.
	 */
	public VRMLNode(StreamTokenizer st) throws IOException {
		VRMLNode.st = st;
		m_defs = new HashMap<String, VRMLNode>();
		m_protos = new HashMap<String, VRMLPrototype>();
		this.parse(true);
	}

	/**
	 * Used for nested nodes created by reflection; it reads the node's braced block straight from
	 * the shared tokenizer, so constructing the object consumes its text.
	 */
	public VRMLNode() throws IOException {
		this.parse(false);
	}

	/**
	 * Hook run at the start of every parse, before any token is read; it is empty here, so
	 * subclasses can override it to clear state, which matters for prototype template nodes that
	 * are parsed again for each instance.
	 */
	public void reset() {

	}

	/**
	 * Token-driven state machine: iExpect says what the next token must be, and currentAttribute
	 * and currentNode say which field on which object receives the value. For example, "radius 2"
	 * with a float field radius sets iExpect to EXP_NUMERIC, then stores 2.0f and returns to
	 * EXP_NAME. Root parsing hands off to parseNodeArray at the first word; non-root parsing
	 * returns at the '}' that follows a completed attribute.
	 */
	private void parse(boolean fRoot) throws IOException {

		int iExpect = (fRoot ? EXP_NODE_ARRAY : EXP_NAME);
		Field currentAttribute = null;
		// Normally this, but it differs when an attribute name resolves through the alias maps to
		// a field of a node inside a prototype body.
		VRMLNode currentNode = null;

		if (st == null) {
			return;
		}

		this.reset();

		if (!fRoot) { // a non-root node starts with its opening bracket
			// 123 is '{'; the brace is read here because the caller has already consumed the
			// node's type word.
			if (st.nextToken() != 123) {
				CbLog.getErrorLogger().log(
						Level.WARNING,
						this + "in line " + st.lineno()
								+ ": { expected (code 000)");
				throw new IOException(this + "in line " + st.lineno()
						+ ": { expected (code 000)");
			}
		}

		int iType;

		// Reaching end of input ends the loop, and parse then returns normally.
		for (iType = st.nextToken(); (iType != StreamTokenizer.TT_EOF); iType = st
				.nextToken()) {

			if (iType == StreamTokenizer.TT_WORD) {
				if (iExpect == EXP_NAME) {
					try {
						// getDeclaredField sees only fields declared on the concrete class, so an
						// inherited attribute is not found here and falls through to the alias
						// lookup.
						currentAttribute = getClass().getDeclaredField(st.sval);
						currentNode = this;
					} catch (Exception e) {
						// While prototype maps are installed, a name that is not a field of this
						// node may be a generic name bound by IS; the value then goes to the bound
						// field on the bound node.
						if (m_aliasField != null
								&& m_aliasField.containsKey(st.sval)) {

							try {
								currentAttribute = m_aliasField.get(st.sval);
								currentNode = m_aliasNode.get(st.sval);
							} catch (Exception f) {
								CbLog
										.getErrorLogger()
										.log(
												Level.WARNING,
												f
														.getMessage(),
												f);
								CbLog
										.getErrorLogger()
										.log(
												Level.WARNING,
												this
														+ ": in line "
														+ st.lineno()
														+ ": unknown attribute: "
														+ st.sval
														+ "  (code 029)");
								throw new IOException(this
										+ ": in line " + st.lineno()
										+ ": unknown attribute: " + st.sval
										+ "  (code 029)");
							}

						} else {
							CbLog
									.getErrorLogger()
									.log(
											Level.WARNING,
											this + ": in line " + st.lineno()
													+ ": unknown attribute: "
													+ st.sval
													+ "  (code 001)");
							throw new IOException(this
									+ ": in line " + st.lineno()
									+ ": unknown attribute: " + st.sval
									+ "  (code 001)");
						}
					}

					// The field type chooses the next state; only exact float, String, boolean,
					// Float[], String[] and VRMLNode[] match, plus any VRMLNode subtype for a
					// single node, so for example an int or double field ends in code 002.
					if (currentAttribute.getType().equals(float.class)) {
						iExpect = EXP_NUMERIC;
					} else if (currentAttribute.getType().equals(String.class)) {
						iExpect = EXP_STRING;
					} else if (VRMLNode.class.isAssignableFrom(currentAttribute
							.getType())) {
						iExpect = EXP_NODE;
					} else if (currentAttribute.getType().equals(boolean.class)) {
						iExpect = EXP_BOOLEAN;
					} else if (currentAttribute.getType().equals(Float[].class)) {
						iExpect = EXP_NUMERIC_ARRAY;
					} else if (currentAttribute.getType().equals(String[].class)) {
						iExpect = EXP_STRING_ARRAY;
					} else if (currentAttribute.getType().equals(
							VRMLNode[].class)) {
						iExpect = EXP_NODE_ARRAY;
					} else {
						CbLog
								.getErrorLogger()
								.log(
										Level.WARNING,
										this
												+ ": in line "
												+ st.lineno()
												+ ": malformed internal class representation (attribute unknown) (code 002)");
						throw new IOException(this + ": in line "
								+ st.lineno()
								+ ": malformed internal class representation (attribute unknown) (code 002)");
					}
				} else if (st.sval.toLowerCase().equals("is")) {
					// This branch is reached only while an attribute value is pending, so "size IS
					// s" binds generic name s to the pending field on this node instead of
					// assigning a value; a String attribute therefore cannot take the bare word is
					// as its value.
					if (m_aliasField == null) {
						CbLog
								.getErrorLogger()
								.log(
										Level.WARNING,
										this
												+ ": in line "
												+ st.lineno()
												+ ": 'is' may only be used inside 'proto' with generic attributes (code 028)");
						throw new IOException(this + ": in line "
								+ st.lineno()
								+ ": 'is' may only be used inside 'proto' with generic attributes (code 028)");
					} else {
						iType = st.nextToken();
						if (iType != StreamTokenizer.TT_WORD) {
							CbLog.getErrorLogger().log(
									Level.WARNING,
									this + ": in line " + st.lineno()
											+ ": valid generic name expected (code 029)");
							throw new IOException(this + ": in line "
									+ st.lineno()
									+ ": valid generic name expected (code 029)");
						}
						// Records into whichever alias maps are installed, which during a PROTO
						// body are the prototype's own maps; a repeated generic name overwrites
						// the earlier binding.
						m_aliasField.put(st.sval, currentAttribute);
						m_aliasNode.put(st.sval, this);
						iExpect = EXP_NAME;
					}
				} else if (iExpect == EXP_STRING) {
					try {
						// An unquoted word is accepted as a string value as well as quoted text.
						currentAttribute.set(currentNode, st.sval);
						iExpect = EXP_NAME;
					} catch (IllegalAccessException e) {
						CbLog
								.getErrorLogger()
								.log(
										Level.WARNING,
										e
												.getMessage(),
										e);
						CbLog
								.getErrorLogger()
								.log(
										Level.WARNING,
										this
												+ ": in line "
												+ st.lineno()
												+ ": malformed internal class representation (wrong attribute access type) (code 003)");
						throw new IOException(this + ": in line "
								+ st.lineno()
								+ ": malformed internal class representation (wrong attribute access type) (code 003)");
					}
				} else if (iExpect == EXP_NODE) {

					// USE assigns the DEF node object itself, so the same instance can appear at
					// several places in the tree.
					if (st.sval.toLowerCase().equals("use")) {
						if (st.nextToken() != StreamTokenizer.TT_WORD) {
							CbLog.getErrorLogger().log(
									Level.WARNING,
									this + ": in line " + st.lineno()
											+ ": def name expected (code 004)");
							throw new IOException(this + ": in line "
									+ st.lineno()
									+ ": def name expected (code 004)");
						}
						if (!m_defs.containsKey(st.sval)) {
							CbLog.getErrorLogger().log(
									Level.WARNING,
									this + ": in line " + st.lineno()
											+ ": def undeclared (code 005)");
							throw new IOException(this + ": in line "
									+ st.lineno()
									+ ": def undeclared (code 005)");
						}
						try {
							currentAttribute.set(currentNode, m_defs
									.get(st.sval));
							iExpect = EXP_NAME;
						} catch (Exception e) {
							CbLog
									.getErrorLogger()
									.log(
											Level.WARNING,
											e
													.getMessage(),
											e);
							CbLog.getErrorLogger().log(
									Level.WARNING,
									this + ": in line " + st.lineno()
											+ "wrong node type (code 006)");
							throw new IOException(this + ": in line "
									+ st.lineno()
									+ "wrong node type (code 006)");
						}
					} else if (m_protos.containsKey(st.sval)) {
						// The prototype's template node is parsed again with this block's values
						// and then assigned, so every instance of one prototype refers to the same
						// object. The prototype's alias maps are installed so that names in the
						// block reach the IS-bound fields; the outer maps are saved so that nested
						// instances restore correctly.
						VRMLNode node = m_protos.get(st.sval).m_node;
						HashMap<String, Field> savedAliasField = m_aliasField;
						HashMap<String, VRMLNode> savedAliasNode = m_aliasNode;
						m_aliasField = m_protos.get(st.sval).m_aliasField;
						m_aliasNode = m_protos.get(st.sval).m_aliasNode;
						try {
							node.parse(false);
						} catch (IOException e) {
							CbLog
									.getErrorLogger()
									.log(
											Level.WARNING,
											e
													.getMessage(),
											e);
							CbLog
									.getErrorLogger()
									.log(
											Level.WARNING,
											this
													+ ": in line "
													+ st.lineno()
													+ ": aborted due to preceeding errors (code 025)");
							throw new IOException(this + ": in line "
									+ st.lineno()
									+ ": aborted due to preceeding errors (code 025)");
						}
						// Puts back the caller's alias maps, which are null at top level, before
						// the node is assigned.
						m_aliasField = savedAliasField;
						m_aliasNode = savedAliasNode;
						try {
							currentAttribute.set(currentNode, node);
							iExpect = EXP_NAME;
						} catch (IllegalAccessException e) {
							CbLog
									.getErrorLogger()
									.log(
											Level.WARNING,
											e
													.getMessage(),
											e);
							CbLog
									.getErrorLogger()
									.log(
											Level.WARNING,
											this
													+ ": in line "
													+ st.lineno()
													+ ": malformed internal class representation (access) (code 007)");
							throw new IOException(this + ": in line "
									+ st.lineno()
									+ ": malformed internal class representation (access) (code 007)");
						}
					} else {
						// Checks before construction that the named class exists and fits the
						// field type, so a mismatch gives code 009 without reading the node's
						// block.
						try {
							if (!currentAttribute.getType().isAssignableFrom(
									Class.forName(CLASS_BASE + st.sval)))
								throw new ClassNotFoundException();
						} catch (ClassNotFoundException e) {
							CbLog
									.getErrorLogger()
									.log(
											Level.WARNING,
											e
													.getMessage(),
											e);
							CbLog.getErrorLogger().log(
									Level.WARNING,
									this + ": in line " + st.lineno() + ": "
											+ currentAttribute.getName()
											+ " node or prototype expected (code 009)");
							throw new IOException(this + ": in line "
									+ st.lineno() + ": "
									+ currentAttribute.getName()
									+ " node or prototype expected (code 009)");
						}

						try {
							// The new node's constructor reads its whole block, so afterwards the
							// tokenizer stands just past that node's closing brace.
							parseNode(st, currentAttribute, currentNode);
							iExpect = EXP_NAME;
						} catch (IOException e) {
							CbLog
									.getErrorLogger()
									.log(
											Level.WARNING,
											this
													+ ": in line "
													+ st.lineno()
													+ ": aborted due to preceeding errors (code 00a)",
											e);
							throw new IOException(this + ": in line "
									+ st.lineno()
									+ ": aborted due to preceeding errors (code 00a)");
						}
					}
				} else if (iExpect == EXP_NODE_ARRAY && fRoot) {
					// the root node collects all top-level nodes as its children
					st.pushBack();
					// The word was pushed back so that parseNodeArray sees it first; that call
					// reads up to end of input, after which the root returns without looping
					// further.
					try {
						// The children field must be declared on the root's own class, or the
						// lookup fails with code 00b.
						parseNodeArray(st, this.getClass()
								.getDeclaredField("children"), this, true);
						return;
					} catch (NoSuchFieldException e) {
						CbLog
								.getErrorLogger()
								.log(
										Level.WARNING,
										this
												+ ": in line "
												+ st.lineno()
												+ ": malformed internal class representation (root node lacks children attribute) (code 00b)",
										e);
						throw new IOException(this + ": in line "
								+ st.lineno()
								+ ": malformed internal class representation (root node lacks children attribute) (code 00b)");
					}
				} else if (iExpect == EXP_BOOLEAN) {
					try {
						// Any word other than true, in any letter case, stores false instead of
						// failing.
						currentAttribute.set(currentNode, st.sval.toLowerCase()
								.equals("true"));
						iExpect = EXP_NAME;
					} catch (IllegalAccessException e) {
						CbLog
								.getErrorLogger()
								.log(
										Level.WARNING,
										this
												+ ": in line "
												+ st.lineno()
												+ ": malformed internal class representation (wrong attribute access type) (code 00c)",
										e);
						throw new IOException(this + ": in line "
								+ st.lineno()
								+ ": malformed internal class representation (wrong attribute access type) (code 00c)");
					}
				} else {
					CbLog.getErrorLogger().log(
							Level.WARNING,
							VRMLReader.class.getName() + ": in line "
									+ st.lineno()
									+ ": string unexpected (code 00d)");
					throw new IOException(this + ": in line "
							+ st.lineno() + ": string unexpected (code 00d)");
				}
			} else if (iType == StreamTokenizer.TT_NUMBER) {
				if (iExpect == EXP_NUMERIC) {
					try {
						// StreamTokenizer yields doubles; the value is narrowed to float, the only
						// scalar numeric field type accepted.
						currentAttribute.set(currentNode, (float) st.nval);
						iExpect = EXP_NAME;
					} catch (IllegalAccessException e) {
						CbLog
								.getErrorLogger()
								.log(
										Level.WARNING,
										this
												+ ": in line "
												+ st.lineno()
												+ ": malformed internal class representation (wrong attribute access type) (code 010)",
										e);
						throw new IOException(this + ": in line "
								+ st.lineno()
								+ ": malformed internal class representation (wrong attribute access type) (code 010)");
					}
				} else if (iExpect == EXP_NUMERIC_ARRAY) {
					// An unbracketed numeric list: the first number is pushed back so
					// parseNumericArray reads the whole run; for example "1 0 0" becomes {1.0,
					// 0.0, 0.0}.
					st.pushBack();
					parseNumericArray(st, currentAttribute, currentNode);
					iExpect = EXP_NAME;
				} else {
					CbLog.getErrorLogger()
							.log(
									Level.WARNING,
									this + ": in line " + st.lineno()
											+ ": numeric unexpected (code 011)");
					throw new IOException(this + ": in line "
							+ st.lineno() + ": numeric unexpected (code 011)");
				}
			} else if (iType == 34) {
				// read the quoted text verbatim, keeping blanks, line breaks and case
				st.ordinaryChar(32);
				st.ordinaryChar(10);
				st.ordinaryChar(13);
				st.ordinaryChar(39);
				st.lowerCaseMode(false);
				// Digits, '.' and '-' become ordinary, so text such as 1.5 inside quotes comes
				// back character by character instead of as a number, and is copied exactly.
				st.ordinaryChars('0', '9');
				st.ordinaryChar('.');
				st.ordinaryChar('-');
				StringBuffer quotation = new StringBuffer();
				// Each token is appended as it arrives: words through sval and single characters
				// through their char, so "Hello World" yields word Hello, char 32 and word World,
				// joined as Hello World.
				iType = st.nextToken();
				for (; (iType != 34 && iType != StreamTokenizer.TT_EOF); iType = st
						.nextToken()) {
					quotation
							.append((iType == StreamTokenizer.TT_NUMBER ? (Object) Double
									.valueOf(st.nval)
									: iType == StreamTokenizer.TT_WORD ? st.sval
											: (Object) Character.valueOf(
													(char) iType)));
				}
				// The collected text is placed in sval so the value branches below can treat it
				// like a word token.
				st.sval = quotation.toString();
				// Restores word lowercasing, makes every character up to the blank (space, LF and
				// CR included) whitespace again and turns number parsing back on; lowercasing is
				// enabled here whatever it was before.
				st.lowerCaseMode(true);
				st.whitespaceChars(0, ' ');
				st.parseNumbers();
				if (iExpect == EXP_STRING) {
					try {
						currentAttribute.set(currentNode, st.sval);
						iExpect = EXP_NAME;
					} catch (IllegalAccessException e) {
						CbLog
								.getErrorLogger()
								.log(
										Level.WARNING,
										this
												+ ": in line "
												+ st.lineno()
												+ ": malformed internal class representation (wrong attribute access type) (code 00e)",
										e);
						throw new IOException(this + ": in line "
								+ st.lineno()
								+ ": malformed internal class representation (wrong attribute access type) (code 00e)");
					}
				} else if (iExpect == EXP_STRING_ARRAY) {
					// parseStringArray always throws, so a quoted value for a String[] attribute
					// ends parsing here.
					parseStringArray(st, currentAttribute);
					iExpect = EXP_NAME;
				} else {
					CbLog.getErrorLogger()
							.log(
									Level.WARNING,
									this + ": in line " + st.lineno()
											+ ": string unexpected (code 00f)");
					throw new IOException(this + ": in line "
							+ st.lineno() + ": string unexpected (code 00f)");
				}
			} else if (iType == 125) { // }
				// A closing brace is legal only after the last attribute has its value; for
				// example "radius }" fails with code 012.
				if (iExpect != EXP_NAME) {
					CbLog
							.getErrorLogger()
							.log(
									Level.WARNING,
									this
											+ ": in line "
											+ st.lineno()
											+ ": unexpected end of block (code 012)");
					throw new IOException(this + ": in line "
							+ st.lineno()
							+ ": unexpected end of block (code 012)");
				}
				return;
			} else if (iType == 91) { // [
				if (iExpect == EXP_NUMERIC_ARRAY) {
					// After '[', numbers are read up to the first other token, which
					// parseNumericArray pushes back, so the next read must be ']'. Commas between
					// numbers are skipped, and "[ ]" stores an empty array.
					parseNumericArray(st, currentAttribute, currentNode);
					if (st.nextToken() != 93) {
						CbLog.getErrorLogger().log(
								Level.WARNING,
								this + ": in line " + st.lineno()
										+ " ] exptected, " + (char) iType
										+ " found (code 013)");
						throw new IOException(this + ": in line "
								+ st.lineno() + " ] exptected, "
								+ (char) iType + " found (code 013)");
					}
					iExpect = EXP_NAME;
				} else if (iExpect == EXP_STRING_ARRAY) {
					parseStringArray(st, currentAttribute);
					if (iType != 93) {
						CbLog.getErrorLogger().log(
								Level.WARNING,
								this + ": in line " + st.lineno()
										+ " ] exptected (code 014)");
						throw new IOException(this + ": in line "
								+ st.lineno() + " ] exptected (code 014)");
					}
					iExpect = EXP_NAME;
				} else if (iExpect == EXP_NODE_ARRAY) {
					// Nodes are read until the first non-word token, which parseNodeArray pushes
					// back and which must be ']'.
					parseNodeArray(st, currentAttribute, currentNode, false);
					if (st.nextToken() != 93) {
						System.err.println(this + ": in line "
								+ st.lineno() + " ] exptected (code 015)");
						throw new IOException(this + ": in line "
								+ st.lineno() + " ] exptected (code 015)");
					}
					iExpect = EXP_NAME;
				} else {
					CbLog.getErrorLogger().log(
							Level.WARNING,
							this + ": in line " + st.lineno()
									+ ": unexpected array (code 016)");
					throw new IOException(this + ": in line "
							+ st.lineno() + ": unexpected array (code 016)");
				}
			} else {
				// Any other single character, such as a stray ',' or ']', stops parsing.
				CbLog.getErrorLogger().log(
						Level.WARNING,
						this + ": in line " + st.lineno()
								+ ": unexpected character: " + (char) iType
								+ " (code 017)");
				throw new IOException(this + ": in line " + st.lineno()
						+ ": unexpected character: " + (char) iType
						+ " (code 017)");
			}
		}
	}

	/**
	 * parseNumericArray arrived here either after an EXP_NUMERIC_ARRAY flag (in
	 * which case we can just push back till numbers occur) or after reading a
	 * '[' symbol, in which case an ending ']' is expected at the end of the
	 * array
	 */
	private void parseNumericArray(StreamTokenizer st, Field currentAttribute,
			VRMLNode currentNode) throws IOException {
		// Accepts numbers and commas (44) in any mix: "1, 2.5 3 ]" yields {1.0, 2.5, 3.0} and
		// stops at ']'. The field receives boxed Float[] to match the type check in parse.
		ArrayList<Float> list = new ArrayList<Float>();
		int iType = st.nextToken();
		while (iType == StreamTokenizer.TT_NUMBER || iType == 44) {
			if (iType != 44)
				list.add(new Float((float) st.nval));
			iType = st.nextToken();
		}
		try {
			currentAttribute.set(currentNode, list.toArray(new Float[list
					.size()]));
		} catch (IllegalAccessException e) {
			CbLog
					.getErrorLogger()
					.log(
							Level.WARNING,
							this + ": in line "
									+ st.lineno()
									+ ": malformed internal class representation (wrong attribute access type) (code 018)",
							e);
			throw new IOException(this + ": in line " + st.lineno()
					+ ": malformed internal class representation (wrong attribute access type) (code 018)");
		}
		// The token that ended the run is pushed back so the caller reads it; this is why the
		// bracketed caller checks for ']' with a fresh nextToken.
		st.pushBack(); // prepare for next round
	}

	/**
	 * String arrays are not supported; this always fails with an IOException.
	 */
	private void parseStringArray(StreamTokenizer st, Field currentAttribute)
			throws IOException {
		CbLog.getErrorLogger().log(
				Level.WARNING,
				this + ": string array not implemented. Contact developer ("
						+ st.sval + ") (code 019)");
		throw new IOException(this + ": string array not implemented. Contact developer ("
				+ st.sval + ") (code 019)");
	}

	/**
	 * parseNode constructs the node named by the current token and assigns it
	 * to the attribute, leaving the brackets to the caller for reasons of
	 * convenience (checking for brackets there is given anyways for array calls
	 * and not for single nodes...)
	 */
	private void parseNode(StreamTokenizer st, Field currentAttribute,
			VRMLNode currentNode) throws IOException {
		try {
			// The type word is used as it stands, without the lowercasing that parseNodeArray
			// applies. Every failure during construction becomes code 01a, including a failed
			// parse of the node's block, which reflection wraps.
			currentAttribute.set(currentNode, Class.forName(CLASS_BASE
					+ st.sval).getConstructor().newInstance());
			return;
		} catch (Exception e) {
			CbLog
					.getErrorLogger()
					.log(
							Level.WARNING,
							this + ": in line "
									+ st.lineno()
									+ ": malformed internal class representation (wrong constructor (access) type or preceeding errors) (code 01a)",
							e);
			throw new IOException(this + ": in line " + st.lineno()
					+ ": malformed internal class representation (wrong constructor (access) type or preceeding errors) (code 01a)");
		}
	}

	private void parseNodeArray(StreamTokenizer st, Field currentAttribute,
			VRMLNode currentNode, boolean fRoot) throws IOException {
		// Collects nodes while the tokens are words; DEF, PROTO and ROUTE are matched in any
		// letter case, and PROTO and ROUTE are recognised only in the root list.
		ArrayList<VRMLNode> list = new ArrayList<VRMLNode>();
		int iType = st.nextToken();
		while (iType == StreamTokenizer.TT_WORD) {
			// "DEF name Type {...}" builds the node and registers it under name before adding it
			// to the list, so a later USE can refer to it.
			if (st.sval.toLowerCase().equals("def")) {
				if (st.nextToken() != StreamTokenizer.TT_WORD) {
					CbLog
							.getErrorLogger()
							.log(
									Level.WARNING,
									this + ": in line "
											+ st.lineno()
											+ ": name expected (code 01b)");
					throw new IOException(this + ": in line "
							+ st.lineno() + ": name expected (code 01b)");
				}
				String strDefName = st.sval;
				if (st.nextToken() != StreamTokenizer.TT_WORD) {
					CbLog.getErrorLogger().log(
							Level.WARNING,
							this + ": in line " + st.lineno()
									+ ": node expected (code 01c)");
					throw new IOException(this + ": in line " + st.lineno()
							+ ": node expected (code 01c)");
				}
				try {
					// The type word is lowercased before it is appended to CLASS_BASE, so the
					// class lookup uses its lowercase form.
					m_defs.put(strDefName, (VRMLNode) Class.forName(
							CLASS_BASE.concat(st.sval.toLowerCase()))
							.getConstructor().newInstance());
					list.add(m_defs.get(strDefName));
				} catch (Exception e) {
					CbLog
							.getErrorLogger()
							.log(
									Level.WARNING,
									this
											+ ": in line "
											+ st.lineno()
											+ ": malformed internal class representation (missing) (code 01d)",
									e);
					throw new IOException(this + ": in line "
							+ st.lineno()
							+ ": malformed internal class representation (missing) (code 01d)");
				}
			} else if (fRoot && st.sval.toLowerCase().equals("proto")) {
				if (st.nextToken() != StreamTokenizer.TT_WORD) {
					CbLog.getErrorLogger().log(
							Level.WARNING,
							this + ": in line " + st.lineno()
									+ ": name expected (code 01e)");
					throw new IOException(this + ": in line " + st.lineno()
							+ ": name expected (code 01e)");
				}
				String strProtoName = st.sval;

				// Handles "PROTO name [interface] { Type {...} }": the body holds a single node,
				// built with the prototype's alias maps installed so that IS bindings in it are
				// recorded there.
				VRMLPrototype proto = new VRMLPrototype();

				int iDepth = 0;
				iType = st.nextToken();
				// A bracketed interface declaration is skipped unread. A closing bracket that
				// closes a nested opening one does not end the skip.
				if (iType == '[') {
					// For "[ a [ b ] c ]" the inner '[' raises iDepth to 1 and the inner ']'
					// lowers it to 0, so only the last ']' ends the loop; end of input also stops
					// it.
					while ((st.nextToken() != ']' || iDepth > 0)
							&& st.ttype != StreamTokenizer.TT_EOF) // skip the
						// interface
						// declarations
						iDepth += (st.ttype == '[' ? 1 : (st.ttype == ']' ? -1 : 0));
				}

				// After the interface, the body must open with '{'.
				if (st.nextToken() != '{') {
					CbLog.getErrorLogger().log(
							Level.WARNING,
							this + ": in line " + st.lineno()
									+ ": { expected (code 01f)");
					throw new IOException(this + ": in line " + st.lineno()
							+ ": { expected (code 01f)");
				}

				// Reads the body's node type word; the constructor call below then parses that
				// node's own braces.
				st.nextToken(); // parse class name expected here
				
				HashMap<String, Field> savedAliasField = m_aliasField;
				HashMap<String, VRMLNode> savedAliasNode = m_aliasNode;
				// Installed before construction because the template's parse records its IS
				// bindings into m_aliasField and m_aliasNode.
				m_aliasField = proto.m_aliasField;
				m_aliasNode = proto.m_aliasNode;
				try {
					proto.m_node = (VRMLNode) Class.forName(
							CLASS_BASE + st.sval).getConstructor().newInstance();
				} catch (Exception e) {
					CbLog
							.getErrorLogger()
							.log(
									Level.WARNING,
									this + ": in line "
											+ st.lineno()
											+ ": malformed internal class representation (missing in proto) (code 020)",
									e);
					throw new IOException(this + ": in line "
							+ st.lineno()
							+ ": malformed internal class representation (missing in proto) (code 020)");
				}
				m_aliasField = savedAliasField;
				m_aliasNode = savedAliasNode;

				// The prototype body must close with its own '}' right after the single node.
				if (st.nextToken() != '}') {
					CbLog.getErrorLogger().log(
							Level.WARNING,
							this + ": in line " + st.lineno()
									+ ": } expected (code 021)");
					throw new IOException(this + ": in line " + st.lineno()
							+ ": } expected (code 021)");
				}
				// The prototype is registered only after its body is parsed, so its name is not
				// yet known inside that body; a later PROTO with the same name replaces it.
				m_protos.put(strProtoName, proto);
			} else if (fRoot && st.sval.toLowerCase().equals("route")) {
				// routes are skipped up to the end of the line
				st.eolIsSignificant(true);
				// EOL is returned as a token only while eolIsSignificant is true, so the loop
				// stops at the line end and a line such as "ROUTE a.b TO c.d" is skipped whole;
				// switching it back off keeps the rest of parsing line-insensitive.
				while (st.nextToken() != StreamTokenizer.TT_EOL
						&& st.ttype != StreamTokenizer.TT_EOF)
					;
				st.eolIsSignificant(false);
			} else if (m_protos.containsKey(st.sval)) {
				// A prototype instance inside a list gets the same handling as in parse, and the
				// shared template node is added to the list.
				VRMLNode node = m_protos.get(st.sval).m_node;
				HashMap<String, Field> savedAliasField = m_aliasField;
				HashMap<String, VRMLNode> savedAliasNode = m_aliasNode;
				m_aliasField = m_protos.get(st.sval).m_aliasField;
				m_aliasNode = m_protos.get(st.sval).m_aliasNode;
				try {
					node.parse(false);
				} catch (IOException e) {
					CbLog
							.getErrorLogger()
							.log(
									Level.WARNING,
									this + ": in line "
											+ st.lineno()
											+ ": aborted due to preceeding errors (code 025)",
									e);
					throw new IOException(this + ": in line " + st.lineno()
							+ ": aborted due to preceeding errors (code 025)");
				}
				m_aliasField = savedAliasField;
				m_aliasNode = savedAliasNode;
				try {
					list.add(node);
				} catch (IllegalArgumentException e) {
					CbLog
							.getErrorLogger()
							.log(
									Level.WARNING,
									this
											+ ": in line "
											+ st.lineno()
											+ ": malformed internal class representation (access) (code 007)",
									e);
					throw new IOException(this + ": in line "
							+ st.lineno()
							+ ": malformed internal class representation (access) (code 007)");
				}
			} else {
				try {
					// Plain node type: its constructor parses its block. InvocationTargetException
					// means that constructor or its nested parse threw (code 022); any other
					// failure, such as an unknown class or one that is not a VRMLNode, gives code
					// 023.
					list.add((VRMLNode) Class.forName(
							CLASS_BASE.concat(st.sval.toLowerCase()))
							.getConstructor().newInstance());
				} catch (InvocationTargetException e) {
					CbLog
							.getErrorLogger()
							.log(
									Level.WARNING,
									this + ": in line "
											+ st.lineno()
											+ ": aborted due to preceeding errors (code 022)");
					throw new IOException(this + ": in line "
							+ st.lineno()
							+ ": aborted due to preceeding errors (code 022)",
							e);
				} catch (Exception e) {
					CbLog
							.getErrorLogger()
							.log(
									Level.WARNING,
									this
											+ ": in line "
											+ st.lineno()
											+ ": malformed internal class representation (missing) (code 023)",
									e);
					throw new IOException(this + ": in line "
							+ st.lineno()
							+ ": malformed internal class representation (missing) (code 023)");
				}
			}
			iType = st.nextToken();
		}
		try {
			// The collected list replaces the field value, and an empty list yields a zero-length
			// array; parse's type check requires the field to be exactly VRMLNode[].
			currentAttribute.set(currentNode, list.toArray(new VRMLNode[list
					.size()]));
		} catch (Exception e) {
			CbLog
					.getErrorLogger()
					.log(
							Level.WARNING,
							this
									+ ": in line "
									+ st.lineno()
									+ ": malformed internal class representation (wrong attribute (access) type) (code 024)",
							e);
			throw new IOException(this + ": in line " + st.lineno()
					+ ": malformed internal class representation (wrong attribute (access) type) (code 024)");
		}
		// The ending token, ']' for a bracketed list or end of input for the root, is pushed back
		// for the caller.
		st.pushBack(); // leave cleaner state...
	}
}
